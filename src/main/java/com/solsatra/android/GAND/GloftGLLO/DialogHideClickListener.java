/*
 * Click handler that closes the shared current dialog, plays the confirm sound and makes both
 * paging arrows visible; it does nothing if the dialog is already hidden.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.view.View;

final class DialogHideClickListener implements View.OnClickListener {
	
	private SelectGameActivity activity;
	
	DialogHideClickListener(SelectGameActivity context) { activity = context; }

	public void onClick(View view) {
		if (SelectGameActivity.currentDialog.isShowing()) {
            SelectGameActivity.currentDialog.dismiss();
			SelectGameActivity.playSound(SelectGameActivity.confirmSound);
			activity.leftArrow.setVisibility(View.VISIBLE);
			activity.rightArrow.setVisibility(View.VISIBLE);
        }
	}
}
