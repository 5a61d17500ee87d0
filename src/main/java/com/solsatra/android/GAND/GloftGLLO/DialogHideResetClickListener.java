/*
 * Click handler that closes the shared dialog only while it is showing, clears popupShown so the
 * popup can be shown again, plays the confirm sound and shows both arrows.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.view.View;

final class DialogHideResetClickListener implements View.OnClickListener {
	
	private SelectGameActivity activity;
	
	DialogHideResetClickListener(SelectGameActivity context) { activity = context; }

	public void onClick(View view) {
		if (SelectGameActivity.currentDialog.isShowing()){
			SelectGameActivity.currentDialog.dismiss();
			activity.popupShown = false;
			SelectGameActivity.playSound(SelectGameActivity.confirmSound);
			activity.leftArrow.setVisibility(View.VISIBLE);
			activity.rightArrow.setVisibility(View.VISIBLE);
		}
	}
}
