package com.solsatra.android.GAND.GloftGLLO;

import android.view.View;

final class OptionBackClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;

    OptionBackClickListener(MenuOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Back is guarded by the same isClickAllowed check as the other option buttons.
        if (MenuOptionActivity.isClickAllowed(this.activity)) {
            this.activity.onBackPressed();
        }
    }

}
