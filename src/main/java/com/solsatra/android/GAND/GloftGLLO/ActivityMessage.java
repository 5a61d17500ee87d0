package com.solsatra.android.GAND.GloftGLLO;

import android.os.Handler;

/**
 * A message shown over an activity, with an action that waits on the handler until the message
 * is confirmed or dismissed.
 */
final class ActivityMessage {

	Handler handler = new Handler();
	Runnable pendingRunnable;
	boolean showing;

	/** OK: the waiting action runs now. */
	void onConfirm() {
		if (pendingRunnable != null) {
			pendingRunnable.run();
		}
	}

	void onMessageDismissed() {
		showing = false;
	}
}
