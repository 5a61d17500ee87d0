package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The games of the carousel and the game screen configuration.
 */
public final class GameConfig
{
	/**
	 * Numbers of the carousel's games, in page order: page i shows game_name_{gameIds[i]}.
	 */
	public static int[] gameIds = { 3, 4, 5, 2, 1 };
	/** Host activity of each page's game; the games without one in this app have null. */
	public static List<GameEntry> gameEntries = new ArrayList<GameEntry>(Arrays.asList(
			new GameEntry(null),
			new GameEntry("com.solsatra.android.GAND.GloftGLLO.MCGdateorditch.GloftDoD2"),
			new GameEntry("com.solsatra.android.GAND.GloftGLLO.MCGvampire.GloftVAMP"),
			new GameEntry("com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GLoftHUHS"),
			new GameEntry(null)));
	public static int selectedGame;
	public static String[] gameNames, gameHomePages;
	public static String gameCode;
	public static boolean configEnabled;
	/** Logical size of the games' screen. */
	public static int baseWidth = 240, baseHeight = 320;

	/** Game screen sizes; initScreen puts the display's first. */
	public static List<GameEntry> screenConfigs = new ArrayList<GameEntry>();
	public static int currentScreenConfig;
	/** Size of the game screen in use. */
	public static int screenWidth, screenHeight;

	/**
	 * Game screen scale by display size, rows {minWidth, minHeight, scale}; the last row only bounds
	 * the one before it.
	 */
	public static float[][] portraitScales = {
		{ 0, 0, 1.0f }, { 480, 640, 2.0f }, { 720, 960, 3.0f }, { 960, 1280, 4.0f }, { 100000, 100000, 0 } };
	public static float[][] landscapeScales = {
		{ 0, 0, 1.0f }, { 640, 480, 1.5f }, { 1280, 720, 2.25f }, { 1920, 1080, 3.0f }, { 100000, 100000, 0 } };
	public static float[][] tabletLandscapeScales = {
		{ 0, 0, 1.0f }, { 1024, 600, 1.75f }, { 1280, 800, 2.25f }, { 2048, 1536, 4.5f }, { 100000, 100000, 0 } };

	public GameConfig(Activity activity, float ratio, String[] names, String[] homePages, String packageName)
	{
		gameNames = names;
		gameHomePages = homePages;
	}

	/**
	 * Starts the host activity of the entry's game.
	 */
	public static void selectGame(GameEntry entry)
	{
		if (entry.hostClass != null) {
			Intent intent = new Intent();
			intent.setClassName(AppHelper.getActivity().getPackageName(), entry.hostClass);
			AppHelper.getActivity().startActivity(intent);
		}
	}

	/**
	 * Makes the display's size the first game screen size and selects it.
	 */
	public static void initScreen(PackageManager packageManager, int width, int height)
	{
		GameEntry entry = new GameEntry(null);
		entry.setSize(width, height, false);
		screenConfigs.clear();
		screenConfigs.add(entry);
		currentScreenConfig = 0;
		applyEntry(entry);
	}

	public static void applyEntry(GameEntry entry)
	{
		screenWidth = entry.width;
		screenHeight = entry.height;
	}
}
