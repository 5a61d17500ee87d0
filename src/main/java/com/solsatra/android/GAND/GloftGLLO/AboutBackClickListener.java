/*
 * Goes back from the about screen when its back button is clicked, as the system back key does.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.view.View;

final class AboutBackClickListener implements View.OnClickListener {
    private MenuAboutActivity activity;
    AboutBackClickListener(MenuAboutActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
