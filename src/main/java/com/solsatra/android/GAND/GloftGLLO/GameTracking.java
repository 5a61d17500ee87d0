package com.solsatra.android.GAND.GloftGLLO;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.tracking.client.AnalyticsTracker;

/**
 * Play counters of each game (sessions and total time, kept in the app's preferences) and the
 * analytics events. Tracking is off while the app moves between its own screens.
 */
final class GameTracking {

	static boolean enabled;

	private static SharedPreferences prefs() {
		Context context = AppHelper.getContext();
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	static void initTracking() {
		enabled = true;
	}

	/** Session events go out only through an analytics tracker, and none exists here. */
	static void startBackgroundTask() {
	}

	static void onResume() {
		enabled = true;
	}

	static void onPause() {
	}

	static void onDestroy() {
		enabled = false;
	}

	static void disableTracking() {
		enabled = false;
	}

	static long getTotalTime(int game) {
		return prefs().getLong("game_total_time_" + game, 0);
	}

	static void saveTotalTime(int game, long time) {
		prefs().edit().putLong("game_total_time_" + game, time).commit();
	}

	static int getSessionId(int game) {
		return prefs().getInt("game_session_" + game, 0);
	}

	static void saveSessionId(int game, int session) {
		prefs().edit().putInt("game_session_" + game, session).commit();
	}

	static void trackLaunchGame(int game, int session, long time, int eventId) {
		if (AnalyticsTracker.getInstance() != null) {
			AnalyticsTracker.trackEvent(eventId, new String[] { "INT:" + game, "INT:" + session, "INT:" + time });
		}
	}
}
