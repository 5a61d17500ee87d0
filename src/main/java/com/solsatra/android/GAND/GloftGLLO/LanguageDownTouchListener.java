/*
 * Vibrates for MenuLanguageActivity.scrollSpeed on touch-down and ignores every other action; the
 * activity passed in is not kept.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.view.MotionEvent;
import android.view.View;
import com.solsatra.android.wrapper.AppHelper;

final class LanguageDownTouchListener implements View.OnTouchListener {

    LanguageDownTouchListener(MenuLanguageActivity activity) {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            AppHelper.vibrate(MenuLanguageActivity.scrollSpeed);
            break;
        }
        // Returning false lets the view process the touch as usual.
        return false;
    }

}
