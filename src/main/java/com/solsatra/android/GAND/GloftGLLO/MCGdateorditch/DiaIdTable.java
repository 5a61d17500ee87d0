/*
 * Holds eight ascending int ids, spaced three apart, as a constant.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

interface DiaIdTable {

    public static final int[] ids = {1051, 1054, 1057, 1060, 1063, 1066, 1069, 1072};
}
