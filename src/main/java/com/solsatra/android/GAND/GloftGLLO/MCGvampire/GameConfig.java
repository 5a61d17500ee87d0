package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

/**
 * Start-up settings GloftVAMP reads: the 240 x 320 screen the game is drawn for, no save
 * buffers, and the game loop on its own thread.
 */
interface GameConfig {
   int width = 240;
   int height = 320;
   boolean useBuffers = false;
   boolean runSynchronously = false;
}
