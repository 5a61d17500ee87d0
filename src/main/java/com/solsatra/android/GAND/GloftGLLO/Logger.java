package com.solsatra.android.GAND.GloftGLLO;

import android.util.Log;

/**
 * Writes the tracking code's errors to the Android log.
 */
final class Logger {

	static void logException(Exception e) {
		Log.e("GloftGLLO", "exception", e);
	}

	static void logError(String message) {
		Log.e("GloftGLLO", message);
	}
}
