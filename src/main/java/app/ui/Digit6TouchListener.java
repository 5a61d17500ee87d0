package app.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * On down, presses key 54 and starts the vibrate thread. Up (1) or cancel (3) releases the key.
 */
final class Digit6TouchListener implements View.OnTouchListener {

    Digit6TouchListener(ClassicControlManager thiz) {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (ClassicControlManager.gameView != null) {
            switch (motionEvent.getAction()) {
                case 0:
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 54));
                    new Digit6Thread(this).start();
                    break;
                case 1:
                case 3:
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 54));
                    break;
            }
        }
        // False lets the button's own touch handling still run.
        return false;
    }
}
