/*
 * Holds timeoutTicks, GameCanvas.toFixed(20), and frameDelayMs, 1000 integer-divided by
 * Config.frameRate.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

interface GameConstants {
    int timeoutTicks = GameCanvas.toFixed(20);
    // milliseconds per frame
    int frameDelayMs = 1000 / Config.frameRate;
}
