/*
 * Exposes two integer constants looked up through GameCanvas.getConstant.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

interface DataConstants {
    final int CODE_BITS = GameCanvas.getConstant(2);
    final int SLOT_BITS = GameCanvas.getConstant(16);
}
