package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;

/**
 * Leaves the loading screen for the game carousel.
 */
final class LoadingDelayTask implements Runnable {

	private LoadingActivity activity;

	LoadingDelayTask(LoadingActivity context) { activity = context; }

	public void run() {
		activity.startActivity(new Intent(activity, SelectGameActivity.class));
		activity.finish();
	}
}
