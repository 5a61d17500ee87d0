/*
 * Follows the same flow as the other URL buttons but with AppHelper.getPrimaryUrl for the saved
 * language. When isClickAllowed permits, it plays the browse sound and starts an ACTION_VIEW
 * intent for that URL.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import com.solsatra.android.wrapper.AppHelper;

final class OpenUrlClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;
    
    OpenUrlClickListener(MenuOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (MenuOptionActivity.isClickAllowed(this.activity)) {
            SelectGameActivity.playSound(SelectGameActivity.browseSound);
            final String url = AppHelper
                    .getPrimaryUrl(MenuLanguageActivity.getSavedLanguage());
            // If no app can handle the URI, startActivity throws ActivityNotFoundException, which
            // is not caught here.
            final Intent intent = new Intent("android.intent.action.VIEW",
            Uri.parse(url));
            this.activity
                    .startActivity(intent);
        }
    }

}
