/*
 * Holds a fixed table of five int codes as an interface constant.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

interface DiaCodeTable {
    static final int[] codes = {0x7, 0xA, 0xD, 0x2A, 0x30};
}
