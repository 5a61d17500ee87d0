/*
 * Click handler that opens the tertiary URL for the saved language in a viewing activity, unless
 * an update is required.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solsatra.android.wrapper.AppHelper;

final class TertiaryUrlClickListener implements View.OnClickListener {
	
	private SelectGameActivity activity;
	
	TertiaryUrlClickListener(SelectGameActivity context) { activity = context; }

	public void onClick(View view) {
		// While an update is required the click does nothing, not even play the sound.
		if(!SelectGameActivity.updateRequired) {
	    	SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		    String str = AppHelper.getTertiaryUrl(MenuLanguageActivity.getSavedLanguage());
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
			activity.startActivity(intent);
		}
	}
}
