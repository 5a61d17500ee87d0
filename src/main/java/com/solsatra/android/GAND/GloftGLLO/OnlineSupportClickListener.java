/*
 * When isClickAllowed permits, plays the browse sound and opens the support URL with an
 * ACTION_VIEW intent. It appends "&lg=" plus the saved language, so a saved "fr" adds "&lg=fr" to
 * AppHelper.getSupportUrl().
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import com.solsatra.android.wrapper.AppHelper;

final class OnlineSupportClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;
    
    OnlineSupportClickListener(MenuOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (MenuOptionActivity.isClickAllowed(this.activity)) {
            SelectGameActivity.playSound(SelectGameActivity.browseSound);
            final String string = "&lg="
                    + MenuLanguageActivity.getSavedLanguage();
            final String string2 = AppHelper.getSupportUrl()
                    + string;
            // Unlike the in-app menu buttons, this neither disables tracking nor finishes the
            // options activity, so that screen stays beneath the viewer.
            final Intent intent = new Intent("android.intent.action.VIEW",
            Uri.parse(string2));
            this.activity
                    .startActivity(intent);
        }
    }

}
