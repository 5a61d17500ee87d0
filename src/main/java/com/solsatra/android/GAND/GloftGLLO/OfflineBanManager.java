package com.solsatra.android.GAND.GloftGLLO;

import com.solsatra.android.wrapper.AppHelper;

/**
 * The ban while offline: an enabled ban found when the device has no network.
 */
final class OfflineBanManager {

	private static OfflineBanManager instance;
	/** Set once the offline ban has been checked. */
	boolean verified;

	static OfflineBanManager getInstance() {
		if (instance == null) {
			instance = new OfflineBanManager();
		}
		return instance;
	}

	void init() {
		ConfigState.offlineBan = ConfigState.banEnabled && !AppHelper.isNetworkConnected();
		verified = true;
	}

	/** Shows the ban popup once for an offline ban. */
	void showBanMessage() {
		if (ConfigState.offlineBan && !ConfigState.offlineBanShown) {
			SelectGameActivity.checkBanPopup();
		}
	}
}
