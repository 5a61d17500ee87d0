package app.ui;

import com.solsatra.android.wrapper.AppHelper;

/**
 * Runs once per press: vibrates, then plays the D-pad button sound.
 */
final class RotateThread extends Thread {
    RotateThread(RotateTouchListener thiz) {
    }

    @Override
    public final void run() {
        AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
        ClassicControlManager.playDpadButtonSound();
    }
}
