package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import app.game.activity.BuildInfo;

/**
 * The app's link to Android: the current activity, the saved settings (SharedPreferences named
 * after the package), the language, vibration, the network state and the app's settings file.
 */
public final class AppHelper
{
	private static Activity activity;
	private static Context context;
	private static String marketingSite;

	public static boolean vibrationEnabled = true;
	/** Data handed from the carousel to a game; cleared when a game is chosen. */
	public static Object pendingData;
	/** Display cutout insets of the launcher screen. */
	public static int offsetLeft, offsetTop, offsetRight, offsetBottom, cutoutOffset;
	/** Values of the server config, by name. */
	public static HashMap<String, String> cachedValues = new HashMap<String, String>();

	public static void init(Activity a)
	{
		activity = a;
		context = a;
	}

	public static Context getContext()
	{
		return context;
	}

	public static Activity getActivity()
	{
		return activity;
	}

	public static void setActivity(Activity a)
	{
		activity = a;
	}

	/**
	 * Whether Start should stop before the launch: never in this build.
	 */
	public static boolean shouldSkipLaunch(Activity a, String reason)
	{
		return false;
	}

	private static SharedPreferences prefs(String name)
	{
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String loadString(String key, String def, String name)
	{
		return prefs(name).getString(key, def);
	}

	public static void saveString(String key, String value, String name)
	{
		prefs(name).edit().putString(key, value).commit();
	}

	public static boolean loadBoolean(String key, boolean def, String name)
	{
		return prefs(name).getBoolean(key, def);
	}

	public static int getInt(String key, int def)
	{
		return prefs(context.getPackageName()).getInt(key, def);
	}

	public static void saveValue(String key, int value)
	{
		prefs(context.getPackageName()).edit().putInt(key, value).commit();
	}

	/** A value of the server config, or null. */
	public static String getCachedValue(String key)
	{
		return cachedValues.get(key);
	}

	public static boolean isOnlineMode()
	{
		return isNetworkConnected();
	}

	/**
	 * The saved language code, else the device's.
	 */
	public static String getLanguage()
	{
		String language = context == null ? "" : loadString("save_game_language", "", context.getPackageName());
		return language.equals("") ? Locale.getDefault().getLanguage() : language;
	}

	/**
	 * Chooses the language and saves it as save_game_language.
	 */
	public static void setLanguage(String code)
	{
		saveString("save_game_language", code, context.getPackageName());
	}

	public static String getCountry()
	{
		return Locale.getDefault().getCountry();
	}

	public static String getSimCountry()
	{
		String country = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
		return country == null ? "" : country;
	}

	public static String getUserCountry()
	{
		String country = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
		return country == null ? "" : country;
	}

	public static String getDeviceName()
	{
		return Build.MODEL;
	}

	public static boolean hasVibrator()
	{
		return ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
	}

	/**
	 * Vibrates for ms milliseconds when the user has vibration on.
	 */
	public static void vibrate(int ms)
	{
		if (vibrationEnabled && ms > 0 && context != null) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
		}
	}

	private static NetworkInfo activeNetwork()
	{
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected()
	{
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected()
	{
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * A value of the app's settings (assets/app.properties), "" when absent.
	 */
	public static String getAppProperty(String key)
	{
		return BuildInfo.getValue(context, key);
	}

	public static String getDownloadCode()
	{
		return getAppProperty("download.code");
	}

	public static String getInjectedSerialKey()
	{
		return getAppProperty("injectedserialkey");
	}

	public static String getInjectedIgp()
	{
		return getAppProperty("injectedigp");
	}

	/**
	 * The project's hidden strings stay hidden: nothing is decoded.
	 */
	public static String decodeString(String s)
	{
		return null;
	}

	/** The support page; its query names the context SUPPORT. */
	public static String getSupportUrl()
	{
		return getAppProperty("URL-SUPPORT");
	}

	/** The privacy policy in the language given. */
	public static String getPrimaryUrl(String lang)
	{
		return getAppProperty("URL-PRIVACY") + "&lg=" + lang;
	}

	/** The terms of use in the language given. */
	public static String getSecondaryUrl(String lang)
	{
		return getAppProperty("URL-TERMS") + "&lg=" + lang;
	}

	/** The end-user licence in the language given. */
	public static String getTertiaryUrl(String lang)
	{
		return getAppProperty("URL-EULA") + "&lg=" + lang;
	}

	/** The more-games portal's entry for this app. */
	public static int getLaunchIndex()
	{
		try {
			return Integer.parseInt(getAppProperty("igp.index"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The more-games frame shows while the device is online. */
	public static boolean shouldShowFrame()
	{
		return isNetworkConnected();
	}

	/** "Yes" in a game's quit dialog: the game's host closes. */
	public static void onQuitDialogDismiss()
	{
		activity.finish();
	}

	public static void setMarketingSite(String url)
	{
		marketingSite = url;
	}

	/** Version of the device id that EveService builds: 2, kept once made. */
	public static int getIdVersion()
	{
		return 2;
	}

	public static String getPackageName()
	{
		return context.getPackageName();
	}

	public static String getAnonymousId()
	{
		return UUID.randomUUID().toString();
	}

	public static String getPrimaryId()
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getSerial()
	{
		return Build.SERIAL == null || Build.SERIAL.equals(Build.UNKNOWN) ? "" : Build.SERIAL;
	}

	public static String getSecondaryId()
	{
		return Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
	}

	public static String getFallbackId()
	{
		return getAnonymousId();
	}
}
