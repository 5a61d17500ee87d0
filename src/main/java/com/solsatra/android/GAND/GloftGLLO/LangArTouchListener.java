/*
 * On touch-down this vibrates for MenuLanguageActivity.scrollSpeed, and on touch-up it asks the
 * activity to select the "ar" language code.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.view.MotionEvent;
import android.view.View;
import com.solsatra.android.wrapper.AppHelper;

final class LangArTouchListener implements View.OnTouchListener {
    private MenuLanguageActivity activity;

    LangArTouchListener(MenuLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            AppHelper.vibrate(MenuLanguageActivity.scrollSpeed);
            break;
        case MotionEvent.ACTION_UP:
            activity.selectLanguage("ar");
            break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

}
