/*
 * Maps touches on the rotate button to key 50 on the shared game view, with vibration and sound
 * run by a RotateThread so the touch thread is not held up.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class RotateTouchListener implements View.OnTouchListener {

    RotateTouchListener(ClassicControlManager manager) {
    }

    @Override
    @SuppressLint("NewApi")
	public final boolean onTouch(View view, MotionEvent motionEvent) {
    	StringBuilder sb = new StringBuilder();
        sb.append("Rotate Function, ButtonUp, onTouch, event.getAction() :  ").append(motionEvent.getAction());
        // Touches are dropped while there is no game view.
        if (ClassicControlManager.gameView != null) {
            // Moves and other actions pass through the switch with no effect.
            switch (motionEvent.getAction()) {
                // Unlike the soft keys, key 50 is pressed before the thread starts. Cancel
                // also releases it, so it never stays held.
                case MotionEvent.ACTION_DOWN:
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 50));
                    new RotateThread(this).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 50));
                    break;
            }
        }
        // This always returns false, so the view's own touch handling still runs.
        return false;
    }
}
