package com.solsatra.android.GAND.GloftGLLO;

import android.os.Build;

import com.solsatra.android.wrapper.AppHelper;

/**
 * The device data that ClientInfo sends.
 */
final class ErrorReporter {

	static String getDeviceId() {
		return AppHelper.getPrimaryId();
	}

	static int getPlatformId() {
		return Build.VERSION.SDK_INT;
	}

	/** "Android" followed by the release, e.g. "Android15". */
	static String getOsInfo() {
		return "Android" + Build.VERSION.RELEASE;
	}
}
