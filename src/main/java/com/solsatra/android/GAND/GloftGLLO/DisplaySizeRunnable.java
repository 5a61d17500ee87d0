package com.solsatra.android.GAND.GloftGLLO;

/**
 * Runs once the placeholder is laid out and keeps its size as Start's screen size.
 */
final class DisplaySizeRunnable implements Runnable {

	private Start activity;

	DisplaySizeRunnable(Start context) { activity = context; }

	public void run() {
		activity.screenWidth = activity.placeholderView.getWidth();
		activity.screenHeight = activity.placeholderView.getHeight();
	}
}
