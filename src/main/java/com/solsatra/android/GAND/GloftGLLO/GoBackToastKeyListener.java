/*
 * Key listener that keeps a dialog open on back and shows the localized goback message as a short
 * toast instead.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solsatra.android.wrapper.AppHelper;

final class GoBackToastKeyListener implements DialogInterface.OnKeyListener {
	
	private SelectGameActivity activity;
	
	GoBackToastKeyListener(SelectGameActivity context) { activity = context; }

	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		// Only the key-up event counts, so a single press shows exactly one toast.
		if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
     		Toast.makeText(AppHelper.getContext(), activity.getString(R.string.goback), Toast.LENGTH_SHORT).show();
		}
		// Consuming every key is what keeps back from closing the dialog.
		return true;
	}
}
