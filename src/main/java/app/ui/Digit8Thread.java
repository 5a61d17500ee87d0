package app.ui;

import com.solsatra.android.wrapper.AppHelper;

/**
 * Runs once per press: vibrates, then plays the D-pad button sound.
 */
final class Digit8Thread extends Thread {
    Digit8Thread(Digit8TouchListener thiz) {
    }

    @Override
    public final void run() {
        AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
        ClassicControlManager.playDpadButtonSound();
    }
}
