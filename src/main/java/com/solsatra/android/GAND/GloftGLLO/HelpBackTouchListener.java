/*
 * Vibrates when the help screen's back button is first touched, passing
 * MenuHelpActivity.scrollSpeed to AppHelper.vibrate; the activity it is given is not kept.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.AppHelper;

final class HelpBackTouchListener implements View.OnTouchListener {
    HelpBackTouchListener(MenuHelpActivity activity) {
    }
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Press feedback only; the click still reaches the button.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AppHelper.vibrate(MenuHelpActivity.scrollSpeed);
        }
        return false;
    }
}
