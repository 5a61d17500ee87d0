package com.solsatra.android.GAND.GloftGLLO;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.solsatra.android.wrapper.AppHelper;

final class SupportUrlBackKeyListener implements DialogInterface.OnKeyListener {

	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		// Back, once released, opens the same rewritten support URL as the click listener. Every
		// key is consumed, since true is always returned.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
	    	SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		    String str = AppHelper.getSupportUrl() + ("&lg=" + MenuLanguageActivity.getSavedLanguage());
			String str2 = str.substring(0, str.indexOf("SUPPORT")) + "BANNED" + str.substring(str.indexOf("SUPPORT") + "SUPPORT".length(), str.length());
			str2 = str2 + "&extra_14=0";
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str2));
			AppHelper.getActivity().startActivity(intent);
		}
		return true;
	}
}
