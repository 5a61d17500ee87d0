package com.solsatra.android.wrapper;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the screens full-screen: hides the status and navigation bars where the device supports
 * immersive mode (AppFlags.immersiveModeSupported).
 */
public final class FocusTracker
{
	public static void applyImmersiveMode(Activity activity)
	{
		if (AppFlags.immersiveModeSupported) {
			activity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
}
