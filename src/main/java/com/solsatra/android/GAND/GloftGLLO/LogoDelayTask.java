package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;

/**
 * Leaves the logo: to the loading screen once a language is chosen, else to the language menu.
 */
final class LogoDelayTask implements Runnable {

	private LogoActivity activity;

	LogoDelayTask(LogoActivity context) { activity = context; }

	public void run() {
		if (LogoActivity.languageChosen) {
			activity.startActivity(new Intent(activity, LoadingActivity.class));
		} else {
			activity.startActivity(new Intent(activity, MenuLanguageActivity.class));
		}
		activity.finish();
	}
}
