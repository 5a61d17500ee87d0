/*
 * Feeds the left soft-key button into the shared game view as key -6, with its L/R sound and
 * vibration coming from a SoftKeyLeftThread.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class SoftKeyLeftTouchListener implements View.OnTouchListener {

    SoftKeyLeftTouchListener(ClassicControlManager manager) {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (ClassicControlManager.gameView != null) {
            switch (motionEvent.getAction()) {
                // Down starts the vibrate-and-sound thread and presses the key. Up and cancel both
                // release it.
                case MotionEvent.ACTION_DOWN:
                    // The thread starts first, so the feedback does not wait for the scene to
                    // handle the key-down.
                    new SoftKeyLeftThread(this).start();
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, -6));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, -6));
                    break;
            }
        }
        // The touch stays unconsumed for the view's own handling.
        return false;
    }
}
