package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;

/**
 * Runs once the carousel has settled: asks MyReceiver to show or hide the more-games frame.
 */
final class StartupRunnable implements Runnable {

	private SelectGameActivity activity;

	StartupRunnable(SelectGameActivity context) { activity = context; }

	public void run() {
		activity.sendBroadcast(new Intent(activity, MyReceiver.class));
	}
}
