package com.solsatra.android.GAND.GloftGLLO;

/**
 * One step of the loading bar every 100 ms; updateProgress removes the task after the last step.
 */
final class LoadingProgressTask implements Runnable {

	private LoadingActivity activity;

	LoadingProgressTask(LoadingActivity context) { activity = context; }

	public void run() {
		activity.progressHandler.postDelayed(this, 100);
		activity.updateProgress();
	}
}
