/*
 * Click handler that plays the confirm sound and opens the system Wi-Fi settings when the update
 * status is 4 or 5, or the wireless settings for any other status.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;
import android.view.View;

final class NetworkSettingsClickListener implements View.OnClickListener {
	
	private SelectGameActivity activity;
	
	NetworkSettingsClickListener(SelectGameActivity context) { activity = context; }

	public void onClick(View view) {
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		if ((AutoUpdate.getStatus() == 4) || (AutoUpdate.getStatus() == 5)) {
			// Started for a result with request code 0.
			activity.startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 0);
		}
		else {
			activity.startActivityForResult(new Intent("android.settings.WIRELESS_SETTINGS"), 0);
		}
	}
}
