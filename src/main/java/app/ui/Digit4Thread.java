package app.ui;

import com.solsatra.android.wrapper.AppHelper;

/**
 * Runs once per press: vibrates, then plays the D-pad button sound.
 */
final class Digit4Thread extends Thread {
    Digit4Thread(Digit4TouchListener digit4TouchListener) {
    }

    @Override
    public final void run() {
        AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
        ClassicControlManager.playDpadButtonSound();
    }
}
