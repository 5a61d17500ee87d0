/*
 * Splash screen that runs the startup sequence. onCreate initialises AppHelper, runs the update
 * check, publishes device and locale values as system properties, chooses and applies a language,
 * sleeps 3000 ms, starts tracking and loads stored ban state into ConfigState. It passes state to
 * later screens through public static flags. logoShown tells LoadingActivity and
 * MenuLanguageActivity.applyLocale that the locale was just set here, logoReady asks
 * LoadingActivity for a one-time wait, and languageChosen records whether a supported language was
 * found. onResume posts delayTask after 3000 ms and onPause cancels it, while onRestart relaunches
 * the activity through its own intent.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.FocusTracker;

import app.game.activity.BuildInfo;

import java.util.Locale;
import java.util.Vector;

public class LogoActivity extends Activity
{
	public static boolean languageChosen = false;
	public static boolean logoShown = false;
	public static boolean logoReady = false;
	public static boolean logoInitDone = false;
	private int resumeDelay = 3000;

	/**
	 * Codes accepted as a device default. "le" is the code used for Latin American Spanish, and
	 * "es_latam" is mapped to it before a locale is built.
	 */
	private String[] supportedLanguages = {"en", "fr", "it", "de", "sp", "es", "br", "th", "tr", "ru", "le", "ar", "vi", "pl", "es_latam"};
	
	/**
	 * Literal substring replacement without regular expressions. It splits source at each
	 * non-overlapping occurrence of pattern, scanning left to right, then joins the pieces with
	 * replacement. Example: source "a/API_NUMBER/b" with replacement "21" gives the tokens "a/"
	 * and "/b" and the result "a/21/b". With no match, the source comes back unchanged. pattern
	 * must be non-empty, because indexOf("") is always 0 and the loop would not advance.
	 */
	private static String replaceAll(String source, String pattern, String replacement)
    {
    	// Create a Vector hold the source tokens
    	final Vector<String> sourceTokens = new Vector<String>();

    	while (source.indexOf(pattern) != -1)
    	{
    		// Grab the next token
    		final String nextToken = source.substring(0, source.indexOf(pattern));

    		// Advance the Index
    		source = source.substring(source.indexOf(pattern) + pattern.length());

    		// Add the token to the Vector
    		sourceTokens.addElement(nextToken);
    	}

    	// Add the remainder after the last match
    	sourceTokens.addElement(source);

    	// Allocate a String Buffer for the result
    	final StringBuffer result = new StringBuffer();

    	// Append all the tokens to the string buffer, separated by
    	// the replacement pattern
    	for (int i = 0; i < sourceTokens.size(); i++)
    	{
    		result.append(sourceTokens.elementAt(i));
    		// No replacement follows the last token, so n matches yield n+1 tokens and exactly n
    		// replacements.
    		if (i != sourceTokens.size() - 1)
    			result.append(replacement);
    	}

    	return result.toString();
    }
	
	/**
	 * Reads the URL-UPDATE build value, puts the device SDK level in place of the API_NUMBER
	 * placeholder and hands the result to AutoUpdate.check. onCreate runs AppHelper.init first, so
	 * the context passed here comes from the initialised helper.
	 */
	public static void checkAutoUpdate()
	{
    	String updateURL = BuildInfo.getValue(AppHelper.getContext(), "URL-UPDATE");
    	
    	updateURL = replaceAll(updateURL, "API_NUMBER", "" + Build.VERSION.SDK_INT);
    	
    	new StringBuilder("#-A-------AutoUpdate checked - Link: ").append(updateURL);
		AutoUpdate.check(updateURL);
	}

	/**
	 * Back is ignored while the logo is shown.
	 */
	@Override 
	public void onBackPressed() {
    }
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.multi_game_logo);

		AppHelper.init(this);
		checkAutoUpdate();

		// Device and locale values are exposed as system properties for code that reads them
		// through System.getProperty, with country codes upper-cased.
		System.setProperty("DebugMode", "false");
		System.setProperty("download.code", AppHelper.getDownloadCode());
		System.setProperty("injectedserialkey", AppHelper.getInjectedSerialKey());
		System.setProperty("injectedigp", AppHelper.getInjectedIgp());
		System.setProperty("microedition.locale.country", AppHelper.getCountry().toUpperCase());
		System.setProperty("microedition.locale.simcountry", AppHelper.getSimCountry().toUpperCase());
		System.setProperty("microedition.locale.usercountry", AppHelper.getUserCountry().toUpperCase());
		System.setProperty("microedition.locale", AppHelper.getLanguage());

		// Set before the language logic so that LoadingActivity and applyLocale can tell the
		// locale came from this screen.
		logoShown = true;
		// A saved language wins outright. Otherwise the device language is mapped and kept only if
		// it appears in supportedLanguages.
		String defLang = AppHelper.loadString("save_game_language", "", "com.solsatra.android.GAND.GloftGLLO");
		if (defLang.equals("")) {
			defLang = AppHelper.getLanguage();
			// BR locale is "pt-br": fix the language code to have "br"
			if(defLang.equalsIgnoreCase("pt") && AppHelper.getCountry().equalsIgnoreCase("br"))
				defLang = "br";
			// Spanish outside Spain: use Latin American Spanish
			if(defLang.equalsIgnoreCase("es") && !AppHelper.getCountry().equalsIgnoreCase("es"))
				defLang = "le";
			// The index is declared outside the loop so that ending with i equal to the array
			// length means no match.
			int i = 0;
			for (; i < supportedLanguages.length; i++)
				if (supportedLanguages[i].equals(defLang)) {
					languageChosen  = true;
					break;
				}
			// unsupported language: fall back to the empty saved value
			if (i >= supportedLanguages.length)
				defLang = "";
		}
		else
			languageChosen = true;
		// A chosen language is applied to the default Locale, the activity resources, AppHelper
		// and MenuLanguageActivity.languageCode, so all four agree. Example: a device with
		// language pt and country BR becomes "br", giving a Locale with language br and country
		// BR.
		if (languageChosen) {
			if (defLang.toLowerCase().equals("es_latam")) 
				defLang = "le";
			Locale myLocale = new Locale(defLang, AppHelper.getCountry());
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;

			AppHelper.getActivity().getBaseContext().getResources().updateConfiguration(config, AppHelper.getActivity().getBaseContext().getResources().getDisplayMetrics());
			AppHelper.setLanguage(defLang);
			MenuLanguageActivity.setLanguageCode(defLang);
		}

		// ConfigState.initialize runs before its ban fields are filled from storage below.
		ConfigState.initialize();

		try
		{
			// Blocks the thread running onCreate for 3000 ms before tracking starts.
			Thread.sleep(3000);
		}
		catch (Exception mE)
		{

		}

		GameTracking.initTracking();
		GameTracking.startBackgroundTask();

		// read values from local storage
		ConfigState.banMessage = AppHelper.loadString("save_ban_message", "", "com.solsatra.android.GAND.GloftGLLO");
		ConfigState.banEnabled = AppHelper.loadBoolean("save_banned", false, "com.solsatra.android.GAND.GloftGLLO");
		ConfigState.bannedFromPermission = AppHelper.loadBoolean("save_banned_from_permission", false, "com.solsatra.android.GAND.GloftGLLO");
		// Set last, so LoadingActivity's one-time wait only triggers after the whole startup has
		// run.
		logoReady = true;
		logoInitDone = true;
	}
	
	private Handler delayHandler = new Handler();
	
	private Runnable delayTask = new LogoDelayTask(this);

	@Override
	protected void onResume()
	{
		super.onResume();
		GameTracking.onResume();
		// delayTask fires 3000 ms after each resume unless onPause removes it first.
		if (delayHandler != null && delayTask != null)
			delayHandler.postDelayed(delayTask, resumeDelay);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		GameTracking.onPause();
		if (delayHandler != null && delayTask != null)
			delayHandler.removeCallbacks(delayTask); // delay task removed
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(FocusHelper.adjustFocus(hasFocus))
		{
			FocusTracker.applyImmersiveMode(this);
		}
	}

	// Restart the activity instead of resuming it
	@Override
	public void onRestart()
	{
		super.onRestart();
		
		// finish comes before startActivity with the same intent, so a fresh instance runs
		// onCreate and repeats the whole startup.
		finish();
		startActivity(getIntent());
	}
}
