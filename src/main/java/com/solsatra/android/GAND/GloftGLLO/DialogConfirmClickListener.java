/*
 * Confirm-button handler for the shared dialog: it logs an analytics event, closes the dialog,
 * restores the arrows and buttons, plays the confirm sound, then runs checkBanPopup.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.view.View;

import com.solsatra.tracking.client.AnalyticsTracker;

final class DialogConfirmClickListener implements View.OnClickListener {
	
	private SelectGameActivity activity;
	
	DialogConfirmClickListener(SelectGameActivity context) { activity = context; }

	public void onClick(View view) {
		// The isShowing guard makes a second click after dismissal do nothing.
		if(SelectGameActivity.currentDialog.isShowing()) {
			if( AnalyticsTracker.getInstance() != null) {
	      		// Sent only when a tracker instance exists; the first value depends on
	      		// ConfigState.isAlternate and the second is fixed.
	      		AnalyticsTracker.trackEvent(51909, new String[]{"INT:" + Integer.toString((ConfigState.isAlternate)?274648:274647), "INT:" + Integer.toString((238556))} );
	      	 }
			SelectGameActivity.currentDialog.dismiss();
			activity.leftArrow.setVisibility(View.VISIBLE);
			activity.rightArrow.setVisibility(View.VISIBLE);
			SelectGameActivity.enableButtons();
			SelectGameActivity.playSound(SelectGameActivity.confirmSound);
			SelectGameActivity.checkBanPopup();
		}
	}
}
