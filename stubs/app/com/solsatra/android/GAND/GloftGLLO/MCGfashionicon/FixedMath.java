package com.solsatra.android.GAND.GloftGLLO.MCGfashionicon;

import app.net.Transport;

/**
 * Stand-in for the SMS purchase ("PaySMS") state that ConnectionCloseTask reads. SMS billing is
 * outside code: this project sends no SMS, so no purchase is ever paid; a test may set
 * connection to a connection of its own.
 */
final class FixedMath {
	static boolean failed;
	static boolean busy;
	static Transport connection;
}
