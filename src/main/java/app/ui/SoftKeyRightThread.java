package app.ui;

import com.solsatra.android.wrapper.AppHelper;

/**
 * Runs once per press: vibrates, then opens the tertiary menu.
 */
final class SoftKeyRightThread extends Thread {
    SoftKeyRightThread(SoftKeyRightTouchListener thiz) {
    }

    @Override
    public final void run() {
        AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
        ClassicControlManager.openTertiaryMenu();
    }
}
