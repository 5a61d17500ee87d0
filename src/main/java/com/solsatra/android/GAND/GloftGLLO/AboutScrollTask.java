/*
 * Runs as a loop on the handler it is given, moving the view on each run.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.os.Handler;
import android.widget.ScrollView;

/**
 * Scrolls the about text down by 2 px every 40 ms.
 */
final class AboutScrollTask implements Runnable {

	private ScrollView scrollView;
	private Handler handler;

	AboutScrollTask(MenuAboutActivity activity, ScrollView scrollView, Handler handler) {
		this.scrollView = scrollView;
		this.handler = handler;
	}

	public void run() {
		scrollView.scrollBy(0, 2);
		// Reposting keeps the loop going; AboutScrollTouchListener pauses it by removing this task
		// from the same handler.
		handler.postDelayed(this, 40);
	}
}
