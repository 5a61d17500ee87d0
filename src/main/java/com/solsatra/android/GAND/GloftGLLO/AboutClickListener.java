package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;
import android.view.View;

final class AboutClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;
    
    AboutClickListener(MenuOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Everything here runs only when isClickAllowed returns true for the activity. Otherwise the
        // click does nothing, not even the sound.
        if (MenuOptionActivity.isClickAllowed(this.activity)) {
            SelectGameActivity.playSound(SelectGameActivity.browseSound);
            final Intent intent = new Intent(this.activity,
                    MenuAboutActivity.class);
            this.activity
                    .startActivity(intent);
            GameTracking.disableTracking();
        }
    }

}
