/*
 * Dialog key listener that, on back, closes the shared current dialog, plays the back sound and
 * shows the paging arrows again.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
	
	private SelectGameActivity activity;
	
	DialogBackKeyListener(SelectGameActivity context) { activity = context; }

	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			SelectGameActivity.currentDialog.dismiss();
			SelectGameActivity.playSound(SelectGameActivity.backSound);
			activity.leftArrow.setVisibility(View.VISIBLE);
			activity.rightArrow.setVisibility(View.VISIBLE);
		}
		// Returning true consumes every key, so the dialog never handles back itself; the action
		// is not checked, so both the down and up events run the block.
		return true;
	}
}
