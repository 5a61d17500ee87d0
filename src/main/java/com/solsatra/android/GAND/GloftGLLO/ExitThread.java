/*
 * Named thread whose run ends the whole process with System.exit(0).
 */
package com.solsatra.android.GAND.GloftGLLO;

final class ExitThread extends Thread {
	
	ExitThread(PlayButtonClickListener context, String str) { super(str); }

	public void run() { System.exit(0); }
}
