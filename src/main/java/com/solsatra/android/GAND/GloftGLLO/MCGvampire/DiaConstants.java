/*
 * Holds two size constants converted by MathUtil.toFixed from 2 and 16.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGvampire;

interface DiaConstants {
   int SMALL_SIZE = MathUtil.toFixed(2);
   int LARGE_SIZE = MathUtil.toFixed(16);
}
