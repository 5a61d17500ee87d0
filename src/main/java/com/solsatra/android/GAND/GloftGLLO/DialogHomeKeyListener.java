package com.solsatra.android.GAND.GloftGLLO;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.solsatra.tracking.client.AnalyticsTracker;

final class DialogHomeKeyListener implements DialogInterface.OnKeyListener {
	
	private SelectGameActivity activity;
	
	DialogHomeKeyListener(SelectGameActivity context) { activity = context; }

	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		// Back with status 1 or 4 closes the dialog like the confirm button, but without its
		// sound. Any other status sends the user to the home screen once per press, on the key
		// down, and leaves the dialog up.
		// Every key is consumed.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			if ((AutoUpdate.getStatus() == 1) || (AutoUpdate.getStatus() == 4)) {
				if (SelectGameActivity.currentDialog.isShowing()) {
					if( AnalyticsTracker.getInstance() != null) {
			      		AnalyticsTracker.trackEvent(51909, new String[]{"INT:" + Integer.toString((ConfigState.isAlternate)?274648:274647), "INT:" + Integer.toString((238556))} );
			      	 }
					SelectGameActivity.currentDialog.dismiss();
					activity.leftArrow.setVisibility(View.VISIBLE);
					activity.rightArrow.setVisibility(View.VISIBLE);
					SelectGameActivity.enableButtons();
					SelectGameActivity.checkBanPopup();
				}
			}
			else if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
				activity.startActivity(intent);
			}
		}
		return true;
	}
}
