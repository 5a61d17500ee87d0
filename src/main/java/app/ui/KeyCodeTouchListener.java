package app.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.AppHelper;

/**
 * The '*' (42) and '#' (35) buttons, as the digit buttons: down presses the key and vibrates with
 * the buttons' sound on its own thread; up or cancel releases the key.
 */
final class KeyCodeTouchListener implements View.OnTouchListener, Runnable {
    private int keyCode;

    KeyCodeTouchListener(int keyCode) {
        this.keyCode = keyCode;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (ClassicControlManager.gameView != null) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                    new Thread(this).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                    break;
            }
        }
        return false;
    }

    @Override
    public final void run() {
        AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
        ClassicControlManager.playAbxyButtonSound();
    }
}
