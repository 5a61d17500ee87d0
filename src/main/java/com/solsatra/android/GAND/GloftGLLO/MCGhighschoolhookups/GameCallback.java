/*
 * Declares five fixed-point constants for 60, 120, 240, 255 and 360, each converted by
 * GameCanvas.toFixed.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

interface GameCallback {
   int DEG_60 = GameCanvas.toFixed(60);
   int DEG_120 = GameCanvas.toFixed(120);
   int DEG_240 = GameCanvas.toFixed(240);
   int MAX_255 = GameCanvas.toFixed(255);
   int DEG_360 = GameCanvas.toFixed(360);
}
