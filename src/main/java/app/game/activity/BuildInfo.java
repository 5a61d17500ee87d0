package app.game.activity;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Host activity base of the games. Start sets the static build flags below before any game runs.
 * getValue reads the app's settings, the "Name: value" lines of assets/app.properties.
 */
public class BuildInfo extends Activity
{
	public static boolean launched, debugBuild;
	/**
	 * The launcher activity, set by Start. SelectGameActivity exits when it is null, as after a
	 * restart of the process straight into the carousel.
	 */
	public static Activity mainActivity;
	/**
	 * The host built last. pause and resume act on the whole runtime, so they may be called
	 * through it while no host exists.
	 */
	public static BuildInfo instance;
	public static boolean paused;

	public static boolean useTouchControls, useKeyRepeat, useTrackball, useAccelerometer, useMultiTouch;
	public static boolean useFullScreen, usePointerEvents, keepScreenOn, pauseOnFocusLoss;
	public static int maxSoundChannels;
	public static boolean showFps, useHighResolution, useGamepad, useSoundPool;
	public static boolean showDebugInfo, showMemoryInfo, useVibration, useSaveData;
	public static String VERSION = "11000";
	public static String versionName = "1.1.0";

	/** The settings, read once from assets/app.properties. */
	public static Properties values;

	public BuildInfo()
	{
		instance = this;
	}

	public static void pause()
	{
		paused = true;
	}

	public static void resume()
	{
		paused = false;
	}

	/**
	 * The setting under key, or "" when there is none.
	 */
	public static String getValue(Context context, String key)
	{
		if (values == null && context != null) {
			try {
				InputStream in = context.getAssets().open("app.properties");
				Properties read = new Properties();
				read.load(in);
				in.close();
				values = read;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return values == null ? "" : values.getProperty(key, "");
	}
}
