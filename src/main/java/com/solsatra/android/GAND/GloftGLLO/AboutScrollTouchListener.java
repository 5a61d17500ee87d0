package com.solsatra.android.GAND.GloftGLLO;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch pauses the about text's scrolling; it goes on two seconds after the finger lifts.
 */
final class AboutScrollTouchListener implements View.OnTouchListener {

	private Handler handler;
	private Runnable scrollTask;

	AboutScrollTouchListener(MenuAboutActivity activity, Handler handler, Runnable scrollTask) {
		this.handler = handler;
		this.scrollTask = scrollTask;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handler.removeCallbacks(scrollTask);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(scrollTask);
			handler.postDelayed(scrollTask, 2000);
			break;
		}
		return false;
	}
}
