package com.solsatra.sdk.analytics;

/**
 * Stand-in for the analytics tracker: no tracker exists (getInstance is null), so the app tracks
 * nothing.
 */
public final class AnalyticsTracker
{
	public static AnalyticsTracker getInstance()
	{
		return null;
	}

	public static void trackEvent(int eventId, String[] params)
	{
	}

	public static void clearParams()
	{
	}
}
