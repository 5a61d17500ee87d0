/*
 * Click handler that opens a support page after appending the saved language and rewriting the
 * URL's first SUPPORT marker.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solsatra.android.wrapper.AppHelper;

final class SupportUrlClickListener implements View.OnClickListener {

	public void onClick(View v) {
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
	    String str = AppHelper.getSupportUrl() + ("&lg=" + MenuLanguageActivity.getSavedLanguage());
		// Only the first SUPPORT is swapped for BANNED, so "aSUPPORTb&lg=en" becomes
		// "aBANNEDb&lg=en"; a URL without SUPPORT gets index -1 and substring throws.
		String str2 = str.substring(0, str.indexOf("SUPPORT")) + "BANNED" + str.substring(str.indexOf("SUPPORT") + "SUPPORT".length(), str.length());
		str2 = str2 + "&extra_14=0";
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str2));
		AppHelper.getActivity().startActivity(intent);
	}
}
