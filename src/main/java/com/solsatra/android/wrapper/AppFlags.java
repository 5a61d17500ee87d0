package com.solsatra.android.wrapper;

/**
 * App-wide flags. Start sets them before the first screen; the screens and the game views read them.
 */
public final class AppFlags
{
	/** Read by SelectGameActivity's static block, so it must never be null. */
	public static String screenOrientation = "sensor";
	public static boolean singleAxisAutoAlign, multipleAxisAutoAlign;
	public static boolean useSplashScreen, useDebugLog, useExternalKeyboard, useHardwareKeys;
	public static boolean useCloudSave, useAds, sensorLandscape;
	public static String platformCode, gameCode, gameVariantCode;
	public static boolean useOperatorBilling, useDemoMode;
	public static int inputMode;
	public static boolean useInGamePromotion, useNewsFeed, useRatingPrompt, soundSupported;
	public static int scaleMode;
	public static int horizontalOffset, verticalOffset;
	public static boolean immersiveModeSupported;
	public static String launchUrl, launchParams;
	public static boolean launchedFromUrl;
	public static boolean configured;
	/** Whether the game screen is sized on the display's real size, bars included. */
	public static boolean useRealScreenSize;
}
