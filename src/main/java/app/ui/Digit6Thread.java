package app.ui;

import com.solsatra.android.wrapper.AppHelper;

/**
 * Runs once per press: vibrates, then plays the D-pad button sound.
 */
final class Digit6Thread extends Thread {
    Digit6Thread(Digit6TouchListener digit6TouchListener) {
    }

    @Override
    public final void run() {
        AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
        ClassicControlManager.playDpadButtonSound();
    }
}
