package app.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import app.ui.ClassicControlManager;

import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.AppHelper;

import java.io.InputStream;
import java.util.Properties;

/**
 * Host activity base of the games. Start sets the static build flags below before any game runs;
 * with keepScreenOn the screen stays on while a host is in front, and a host turns as
 * AppFlags.screenOrientation says.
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

	/*
	 * Android's lifecycle reaches a game through these. A game that overrides onStart, onResume,
	 * onPause or onDestroy calls super first; one that has its own hooks overrides startGame
	 * (onStart), resumeGame (onResume) and stopGame (onDestroy).
	 */

	/** The activity that AppHelper named before this host; it is named again when the host ends. */
	private Activity previousActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The game's view and dialogs belong to this host while it runs.
		previousActivity = AppHelper.getActivity();
		AppHelper.init(this);
		if (keepScreenOn)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (AppFlags.screenOrientation.equals("sensor"))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * A turn keeps the host and its game: the game's scene is shown again on the keypad screen,
	 * which takes the new orientation's images and is laid out for it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (ClassicControlManager.getGameView() != null)
		{
			ClassicControlManager.obtain(this).setGameView(ClassicControlManager.getGameView());
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		startGame();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumeGame();
	}

	/**
	 * The game loop that the start hooks hand over (ClassicControlManager.setPendingRunnable)
	 * runs on its own thread once the host is in front.
	 */
	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		Runnable loop = ClassicControlManager.pendingRunnable;
		if (loop != null)
		{
			ClassicControlManager.pendingRunnable = null;
			new Thread(loop).start();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		stopGame();
		// Unless another host has come in meanwhile, the keypad is let go and AppHelper names the
		// activity before this one again.
		if (AppHelper.getActivity() == this)
		{
			ClassicControlManager.reset();
			if (previousActivity != null)
			{
				AppHelper.init(previousActivity);
			}
		}
	}

	public void startGame()
	{
	}

	public void resumeGame()
	{
	}

	public void stopGame()
	{
	}

	/**
	 * The in-game Start (back) button's hook, called before the quit dialog shows.
	 */
	public void launchGame()
	{
	}

	/**
	 * The app's property under key (MIDlet-Version ...), as a game asks its host for it.
	 */
	public String getAppProperty(String key)
	{
		return AppHelper.getAppProperty(key);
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
