/*
 * Back-key handler for the shared dialog that also clears the activity's popupShown flag on close,
 * so the popup can be shown again; every key is consumed.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

final class DialogHideResetBackKeyListener implements DialogInterface.OnKeyListener {
	
	private SelectGameActivity activity;
	
	DialogHideResetBackKeyListener(SelectGameActivity context) { activity = context; }

	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			SelectGameActivity.currentDialog.dismiss();
			// Cleared right after the dismissal so the flag matches the dialog state.
			activity.popupShown = false;
			SelectGameActivity.playSound(SelectGameActivity.backSound);
			activity.leftArrow.setVisibility(View.VISIBLE);
			activity.rightArrow.setVisibility(View.VISIBLE);
		}
		return true;
	}
}
