package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;
import android.net.Uri;

import com.solsatra.android.wrapper.AppHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * The update check. The update server answers "status: N" (0 none, 1 optional, 2 and 3 mandatory,
 * 4 optional over Wi-Fi, 5 mandatory over Wi-Fi) and "url: download link" lines.
 */
final class AutoUpdate implements Runnable {

	private static int status;
	private static String downloadLink = "";
	private static String language = "";
	private String checkUrl;

	private AutoUpdate(String url) {
		checkUrl = url;
	}

	/**
	 * Asks the update server in the background; nothing is asked without a URL.
	 */
	static void check(String url) {
		if (url != null && !url.equals("")) {
			new Thread(new AutoUpdate(url)).start();
		}
	}

	public void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(checkUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Properties answer = new Properties();
				InputStream in = connection.getInputStream();
				try {
					answer.load(in);
				} finally {
					in.close();
				}
				downloadLink = answer.getProperty("url", "");
				status = Integer.parseInt(answer.getProperty("status", "0").trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	static int getStatus() {
		return status;
	}

	static String loadDownloadLink() {
		return downloadLink;
	}

	static void setLanguage(String lang) {
		language = lang;
	}

	/**
	 * Opens the download link, in the language set, in the browser or store; that ends the update
	 * here, and AppStartup gives the carousel its buttons back.
	 */
	static void startUpdate(String url) {
		Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("lg", language).build();
		AppStartup startup = new AppStartup(AppHelper.getActivity(), false);
		AppHelper.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
		startup.dispatchResult(null);
	}
}
