package app.ui;

import com.solsatra.android.wrapper.AppHelper;

/**
 * Runs once per press: vibrates, then plays the D-pad button sound.
 */
final class DirectionThread extends Thread {
    DirectionThread(DirectionTouchListener thiz) {
    }

    @Override
    public final void run() {
        AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
        ClassicControlManager.playDpadButtonSound();
    }
}
