/*
 * Turns touches on the fire button into key 53 down and up events for the game view. It ignores
 * movement and does nothing while no game view exists.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class FireKeyTouchListener implements View.OnTouchListener
{

	FireKeyTouchListener(ClassicControlManager manager)
	{
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{ if (ClassicControlManager.gameView != null)
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 53)); // key '5'
			(new FireKeyThread(this)).start();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 53)); // key '5'
			break;
		}
		 // Returning false leaves the event unconsumed, so the button's own touch handling still
		 // runs.
		 return false;
	}
}
