/*
 * Records the safe insets of the display cutout in AppHelper each time window insets are applied
 * to the view.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.solsatra.android.wrapper.AppHelper;

/**
 * Stores the display cutout's safe insets in AppHelper's offsets.
 */
final class InsetsListener implements View.OnApplyWindowInsetsListener {

	InsetsListener(Start context) { }

	public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
		DisplayCutout cutout = insets.getDisplayCutout();
		// Without a cutout nothing is written, so offsets from an earlier call stay.
		if (cutout != null) {
			AppHelper.offsetLeft = cutout.getSafeInsetLeft();
			AppHelper.offsetTop = cutout.getSafeInsetTop();
			AppHelper.offsetRight = cutout.getSafeInsetRight();
			AppHelper.offsetBottom = cutout.getSafeInsetBottom();
			// The larger of top and left: a top inset of 80 and a left inset of 0 give 80.
			AppHelper.cutoutOffset = Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetLeft());
		}
		// The insets are returned unchanged, not consumed.
		return insets;
	}
}
