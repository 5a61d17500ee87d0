package com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups;

/**
 * Interface fields are static final; both are read once, when the interface is initialized.
 */
interface DataConstants {
    final int CODE_BITS = ResourceReader.getConstant(2);
    final int SLOT_BITS = ResourceReader.getConstant(16);
}
