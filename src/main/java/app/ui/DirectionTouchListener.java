/*
 * Drives a combined direction button that sends key 49 to the shared game view. While the finger
 * is down, the up and left buttons are drawn as pressed, and a DirectionThread gives the vibration
 * and sound.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.solsatra.android.GAND.GloftGLLO.R;

final class DirectionTouchListener implements View.OnTouchListener {
    private ClassicControlManager manager;

    DirectionTouchListener(ClassicControlManager manager) {
        this.manager = manager;
    }

    @Override
    @SuppressLint("NewApi")
	public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (ClassicControlManager.gameView != null) {
            // Both buttons are looked up again on each touch and serve only to mirror the pressed
            // look.
            ImageButton up = (ImageButton) this.manager.activity.findViewById(R.id.buttonUp);
            ImageButton left = (ImageButton) this.manager.activity.findViewById(R.id.buttonLeft);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 49));
                    new DirectionThread(this).start();
                    up.setPressed(true);
                    left.setPressed(true);
                    return false;
                // There is no break here: up clears the pressed look, then falls into the cancel
                // case for the key-up. Cancel alone sends the key-up but leaves both buttons drawn
                // pressed.
                case MotionEvent.ACTION_UP:
                    up.setPressed(false);
                    left.setPressed(false);
                case MotionEvent.ACTION_CANCEL:
                    ClassicControlManager.gameView.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 49));
                    break;
                default:
                    return false;
            }
        }
        return false;
    }
}
