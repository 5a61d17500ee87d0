package app.ui;

import com.solsatra.android.wrapper.AppHelper;

/**
 * Runs once per press: vibrates, then plays the L/R button sound.
 */
final class SoftKeyRightThread extends Thread {
    SoftKeyRightThread(SoftKeyRightTouchListener thiz) {
    }

    @Override
    public final void run() {
        AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
        ClassicControlManager.playLrButtonSound();
    }
}
