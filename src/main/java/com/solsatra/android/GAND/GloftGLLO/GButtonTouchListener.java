package com.solsatra.android.GAND.GloftGLLO;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.AppHelper;

/**
 * Press feedback of the G button. The click itself still reaches the button.
 */
final class GButtonTouchListener implements View.OnTouchListener {

	GButtonTouchListener(SelectGameActivity context) { }

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			AppHelper.vibrate(SelectGameActivity.frameRateLimit);
		}
		return false;
	}
}
