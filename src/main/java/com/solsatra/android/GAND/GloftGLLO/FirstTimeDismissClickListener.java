/*
 * Click handler for the first-time dialog: unless an update is required, it plays the confirm
 * sound, stores is_first_time as "0", closes the dialog and shows the arrows.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.app.Dialog;
import android.view.View;

import com.solsatra.android.wrapper.AppHelper;

final class FirstTimeDismissClickListener implements View.OnClickListener {
	
	private SelectGameActivity activity;
	private Dialog dialog;
	
	FirstTimeDismissClickListener(SelectGameActivity context, Dialog dialog) {
		activity = context;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		// While an update is required the click does nothing, so the dialog stays up.
		if (SelectGameActivity.updateRequired == true){ }
		else {
			SelectGameActivity.playSound(SelectGameActivity.confirmSound);
			// Stored as the string "0" under the app package name.
			AppHelper.saveString("is_first_time", "0", "com.solsatra.android.GAND.GloftGLLO");
			dialog.dismiss();
			activity.leftArrow.setVisibility(View.VISIBLE);
			activity.rightArrow.setVisibility(View.VISIBLE);
		}
	}
}
