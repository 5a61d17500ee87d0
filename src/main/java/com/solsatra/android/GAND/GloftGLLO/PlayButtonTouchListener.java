package com.solsatra.android.GAND.GloftGLLO;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.AppHelper;

/**
 * Press feedback of Play: it vibrates and its picture moves by the given padding while pressed.
 * The click itself still reaches the button.
 */
final class PlayButtonTouchListener implements View.OnTouchListener {

	private int padLeft, padTop;

	PlayButtonTouchListener(SelectGameActivity context, int padLeft, int padTop) {
		this.padLeft = padLeft;
		this.padTop = padTop;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			AppHelper.vibrate(SelectGameActivity.frameRateLimit);
			v.setPadding(padLeft, padTop, 0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setPadding(0, 0, 0, 0);
			break;
		}
		return false;
	}
}
