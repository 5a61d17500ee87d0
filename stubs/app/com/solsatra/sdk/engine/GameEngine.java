package com.solsatra.sdk.engine;

/**
 * Stand-in for the more-games SDK: it shows no portal and only records the launches.
 */
public final class GameEngine
{
	private static boolean running;
	/** Index of the last launch, -1 before any. */
	public static int lastLaunchIndex = -1;
	public static int launchCount;

	public static void launch(int index)
	{
		lastLaunchIndex = index;
		launchCount++;
		running = true;
	}

	public static boolean isRunning()
	{
		return running;
	}

	public static void onDensityChanged()
	{
	}
}
