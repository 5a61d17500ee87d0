/*
 * Opens a URL chosen for the saved language in an external viewer through an ACTION_VIEW intent,
 * playing the browse sound first. It acts only when isClickAllowed returns true; the options
 * activity stays open and tracking is left unchanged.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import com.solsatra.android.wrapper.AppHelper;

final class OpenAltUrlClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;

    OpenAltUrlClickListener(MenuOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (MenuOptionActivity.isClickAllowed(this.activity)) {
            SelectGameActivity.playSound(SelectGameActivity.browseSound);
            // This uses getSecondaryUrl, keyed by the saved language. If no app handles the URI,
            // startActivity throws ActivityNotFoundException.
            final String url = AppHelper
                    .getSecondaryUrl(MenuLanguageActivity.getSavedLanguage());
            final Intent intent = new Intent("android.intent.action.VIEW",
            Uri.parse(url));
            this.activity
                    .startActivity(intent);
        }
    }

}
