/*
 * Holds eight fixed int limits, from 512 to 25600, as constants that any implementing class
 * inherits.
 */
package com.solsatra.android.GAND.GloftGLLO.MCGdateorditch;

interface DiaLimits {
    static final int MAX_NODES = 2048;
    static final int MAX_CHILDREN = 1024;
    static final int MAX_STRINGS = 25600;
    static final int MAX_DEPTH = 512;
    static final int MAX_VALUES = 1024;
    static final int MAX_SLOTS = 1024;
    static final int MAX_CODES = 25600;
    static final int MAX_ARGS = 1024;
}
