package com.solsatra.android.GAND.GloftGLLO;

/**
 * The overlay that a cancel listener reports to.
 */
final class menuArg {

	MenuOverlay overlay;
}
