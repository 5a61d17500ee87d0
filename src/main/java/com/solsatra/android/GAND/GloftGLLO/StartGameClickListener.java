package com.solsatra.android.GAND.GloftGLLO;

import android.view.View;

/**
 * The quit dialog's G button: the dialog closes and the carousel's G button acts.
 */
final class StartGameClickListener implements View.OnClickListener {

	private SelectGameActivity activity;

	StartGameClickListener(SelectGameActivity context) { activity = context; }

	public void onClick(View view) {
		SelectGameActivity.currentDialog.dismiss();
		activity.leftArrow.setVisibility(View.VISIBLE);
		activity.rightArrow.setVisibility(View.VISIBLE);
		activity.onClick(SelectGameActivity.gameButton);
	}
}
