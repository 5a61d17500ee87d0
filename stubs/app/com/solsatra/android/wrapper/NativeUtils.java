package com.solsatra.android.wrapper;

/**
 * Stand-in for the app's native library. checkPlatformService is its licence check: this stand-in
 * always refuses. sp waits the given milliseconds and tm reads the clock.
 */
public final class NativeUtils
{
	public static void sp(long ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static long tm()
	{
		return System.currentTimeMillis();
	}

	public static boolean checkPlatformService(long value)
	{
		return false;
	}
}
