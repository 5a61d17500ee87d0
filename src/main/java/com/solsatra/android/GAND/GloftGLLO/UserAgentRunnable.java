package com.solsatra.android.GAND.GloftGLLO;

import android.webkit.WebView;

/**
 * Creates AppStartup's web view on the UI thread and keeps its user agent.
 */
final class UserAgentRunnable implements Runnable {

	UserAgentRunnable(AppStartup startup) { }

	public void run() {
		AppStartup.webView = new WebView(AppStartup.activity);
		AppStartup.userAgent = AppStartup.webView.getSettings().getUserAgentString();
	}
}
