package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

/**
 * The player's wall probes sit this far, in fixed point, inside the edges of its box.
 */
interface Hitbox {
   int inset = MathUtil.toFixed(1);
}
