/*
 * Holds twelve int pairs: one four-pair run repeated three times.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

interface DiaPairTable {

    public static final int[][] pairs = {{-1, -1}, {4, 7}, {3, 6}, {2, 5}, {-1, -1}, {4, 7}, {3, 6}, {2, 5}, {-1, -1}, {4, 7}, {3, 6}, {2, 5}};
}
