/*
 * Passes a click to the language activity's onBackPressed, with no isClickAllowed check, sound or
 * vibration.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.view.View;

final class LanguageBackClickListener implements View.OnClickListener {
    private MenuLanguageActivity activity;

    LanguageBackClickListener(MenuLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }

}
