/*
 * Goes back from the help screen when its back button is clicked, as the system back key does.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.view.View;

final class HelpBackClickListener implements View.OnClickListener {
    private MenuHelpActivity activity;
    HelpBackClickListener(MenuHelpActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
