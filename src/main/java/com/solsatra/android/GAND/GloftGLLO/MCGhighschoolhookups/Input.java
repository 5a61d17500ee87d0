/*
 * Holds three constants: limit converts 500 through GameCanvas.toFixed, while the other two are
 * plain ints.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

interface Input {
   int limit = GameCanvas.toFixed(500);
   int dropCurve = 40;
   int selectionX = 0;
}
