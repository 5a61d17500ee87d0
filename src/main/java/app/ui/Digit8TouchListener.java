/*
 * Passes touches on one on-screen button to the shared game view as key events, handing vibration
 * and sound to a separate thread.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * On down, presses key 56 and starts the vibrate thread. Up or cancel releases the key.
 */
final class Digit8TouchListener implements View.OnTouchListener {

    Digit8TouchListener(ClassicControlManager thiz) {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Nothing happens until the game view has been set.
        if (ClassicControlManager.gameView != null) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 56));
                    new Digit8Thread(this).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 56));
                    break;
            }
        }
        // False keeps the event unconsumed, leaving the view's own touch handling in effect.
        return false;
    }
}
