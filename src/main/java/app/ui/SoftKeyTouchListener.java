/*
 * Turns touches on the soft key into key 48 down and up events for the game view; unlike the fire
 * button, the feedback starts before the key-down is sent.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class SoftKeyTouchListener implements View.OnTouchListener
{

	SoftKeyTouchListener(ClassicControlManager manager)
	{
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{ 
		// With no game view every event is ignored, including the feedback.
		if (ClassicControlManager.gameView != null)
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				(new SoftKeyThread(this)).start();
				ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 48)); // key '0'
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 48)); // key '0'
				break;
			}
		return false;
	}
}
