/*
 * count is GameCanvas.toFixed(4), and shift is one eighth of GameCanvas.toFixed(1).
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

interface LevelConfig {
   int count = GameCanvas.toFixed(4);
   int shift = GameCanvas.toFixed(1) / 8;
}
