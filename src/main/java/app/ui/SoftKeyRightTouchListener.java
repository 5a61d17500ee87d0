package app.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards touches to the game view as key code -7, and ignores them while no game view exists.
 */
final class SoftKeyRightTouchListener implements View.OnTouchListener {

    SoftKeyRightTouchListener(ClassicControlManager manager) {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (ClassicControlManager.gameView != null) {
            switch (motionEvent.getAction()) {
                // Down (0) starts the vibrate-and-menu thread and presses the key. Up (1) and
                // cancel (3) both release it.
                case 0:
                    new SoftKeyRightThread(this).start();
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, -7));
                    break;
                case 1:
                case 3:
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, -7));
                    break;
            }
        }
        // False lets the button's own touch handling still run.
        return false;
    }
}
