/*
 * Shares one constant int array, values, holding just 9.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

abstract interface IntConstants
{
  public static final int[] values = { 9 };
}
