package app.ui;

/**
 * Settings of the game view's canvas, set by Start before any game runs and read by the game view.
 */
public final class KeyEventReceiver
{
	public static float scaleX = 1.0f, scaleY = 1.0f;
	public static boolean smoothScaling;
	public static boolean keepAspectRatio;
	/** Key codes of the left and right soft keys. */
	public static int primarySoftKey, secondarySoftKey;

	public static void setScale(float x, float y)
	{
		scaleX = x;
		scaleY = y;
	}

	public static void setSmoothScaling(boolean smooth)
	{
		smoothScaling = smooth;
	}

	public static void setKeepAspectRatio(boolean keep)
	{
		keepAspectRatio = keep;
	}

	public static void setPrimarySoftKey(int keyCode)
	{
		primarySoftKey = keyCode;
	}

	public static void setSecondarySoftKey(int keyCode)
	{
		secondarySoftKey = keyCode;
	}
}
