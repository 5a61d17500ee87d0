package com.solsatra.android.wrapper;

import android.content.Context;

/**
 * String values kept in the app's SharedPreferences (named after the package).
 */
public final class PrefsStore
{
	private static Context context;

	public static Context getContext()
	{
		return context;
	}

	public static void setContext(Context c)
	{
		context = c;
	}

	/** The stored value, or null. */
	public static String getValue(String key)
	{
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putValue(String key, String value)
	{
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
