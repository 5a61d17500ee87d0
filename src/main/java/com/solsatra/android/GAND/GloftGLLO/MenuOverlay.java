package com.solsatra.android.GAND.GloftGLLO;

/**
 * A menu shown over AppStartup's screen, reporting to a callback.
 */
final class MenuOverlay {

	AppStartup startup;
	DialogCallback callback;
}
