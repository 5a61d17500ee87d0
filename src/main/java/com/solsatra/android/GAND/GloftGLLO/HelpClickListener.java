package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;
import android.view.View;

final class HelpClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;
    
    HelpClickListener(MenuOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // When isClickAllowed returns false for the activity, the click is ignored entirely: no sound,
        // no navigation and no tracking change.
        if (MenuOptionActivity.isClickAllowed(this.activity)) {
            SelectGameActivity.playSound(SelectGameActivity.browseSound);
            final Intent intent = new Intent(this.activity,
                    MenuHelpActivity.class);
            this.activity
                    .startActivity(intent);
            GameTracking.disableTracking();
        }
    }

}
