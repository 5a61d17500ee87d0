/*
 * Opens the language menu from the options screen when isClickAllowed permits. It plays the browse
 * sound, starts MenuLanguageActivity, disables tracking, then finishes the options activity.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;
import android.view.View;

final class LanguageClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;

    LanguageClickListener(MenuOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The click is ignored unless isClickAllowed returns true for the activity.
        if (MenuOptionActivity.isClickAllowed(this.activity)) {
            SelectGameActivity.playSound(SelectGameActivity.browseSound);
            final Intent intent = new Intent(this.activity,
                    MenuLanguageActivity.class);
            this.activity
                    .startActivity(intent);
            GameTracking.disableTracking();
            // Finishing takes the options screen off the back stack, so Back from the language
            // screen does not return to it.
            this.activity.finish();
        }
    }

}
