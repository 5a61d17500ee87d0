package com.solsatra.android.GAND.GloftGLLO;

import android.view.View;

/**
 * The quit dialog's "yes": the app's exit sequence, as the update dialog's exit runs it.
 */
final class ExitClickListener implements View.OnClickListener {

	private SelectGameActivity activity;

	ExitClickListener(SelectGameActivity context) { activity = context; }

	public void onClick(View view) {
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		SelectGameActivity.currentDialog.dismiss();
		activity.finishAffinity();
		GameTracking.onDestroy();
		activity.finish();
		try {
			new ExitThread(null, "App-exit").start();
		}
		catch (Exception ex) {
			System.exit(0);
		}
	}
}
