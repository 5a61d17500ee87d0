/*
 * Holds app-wide startup state in static fields: the current activity, exit and pause flags,
 * localized error messages, the user agent and a shared WebView. The constructor stores the
 * activity, applies the chosen language, posts user-agent setup to the UI thread and loads the
 * error strings from resources. dispatchResult later re-enables the menu buttons, then posts a
 * dialog dismissal and the caller's callback onto the UI thread. Instance assignments such as
 * this.activity write the static fields, so the newest instance replaces the state for every
 * caller.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.app.Activity;
import android.content.res.Configuration;
import android.webkit.WebView;

import java.util.Locale;

public final class AppStartup  {
	
	public static Activity activity = null ;
	public static boolean exiting = false ;
    
    public static int retryCount = 0;
    public static int errorCount = 0;
    
    public static String ioErrorMessage=null;
	public static String exceptionMessage=null;
	public static String networkErrorMessage=null;
	public static boolean ready = true;
	public static boolean paused= false;
	
	String pendingUrl = "";
	String pendingTitle = "";
	
	public static long startTime = 0;
	
	static WebView webView = null;	
	
	AppStartup(Activity activity, boolean cover_international_txt)
	{
		// Must come before applyLocale, which reads the static activity to reach its resources.
		this.activity = activity;
		applyLocale();
        // Runs later on the UI thread, so the user agent may still be null when the constructor
        // returns.
        this.activity.runOnUiThread(new UserAgentRunnable(this));
        String string_io_exception = this.activity.getString(R.string.string_error_io_exception);
		this.ioErrorMessage = string_io_exception.equals("") ? this.activity.getString(R.string.string_error_io_exception) : string_io_exception;
		String string_exception = this.activity.getString(R.string.string_error_exception);
		this.exceptionMessage = string_exception.equals("") ? this.activity.getString(R.string.string_error_exception) : string_exception;
		String string_network_error = this.activity.getString(R.string.string_network_error);
		this.networkErrorMessage = string_network_error.equals("") ? this.activity.getString(R.string.string_network_error) : string_network_error;
		if (this.activity.getString(R.string.string_downloading).equals("")) {
			this.activity.getString(R.string.string_downloading);
		}
		if (this.activity.getString(R.string.string_download_finish_dialog_successfull).equals("")) {
			this.activity.getString(R.string.string_download_finish_dialog_successfull);
		}
		ready = true;
	}
	
	public static String language = null; 
	
	/**
	 * Does nothing while language is null; otherwise sets the JVM default locale and pushes a
	 * configuration carrying it into the base context's resources, so later getString calls
	 * resolve in that language.
	 */
	public static void applyLocale(){
		if( language != null ) {
			if ( language == "EC" ) { language = "es"; }
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale; 
			activity.getBaseContext().getResources().updateConfiguration(config, null);
		}
	}
	
	/**
	 * Buttons are re-enabled first in every case; the dismissal is posted only when both activity
	 * and helper are set, and the callback runnable is skipped once exiting is true.
	 */
	public final void dispatchResult(final DialogCallback cb) {
	    SelectGameActivity.enableButtons();
		if (this.activity != null && this.helper != null)
		{
			this.activity.runOnUiThread(new DialogDismissRunnable(this));
		}
		
		if (!AppStartup.exiting)
			this.activity.runOnUiThread(new CallbackNoOpRunnable(this, cb));
		return;
	}
    
    static String userAgent = null;
 
	LoadingDialog helper = null;
	
}
