package com.solsatra.android.GAND.GloftGLLO;

import android.view.View;

final class OptionBackClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;

    OptionBackClickListener(MenuOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Back is guarded by the same access$000 check as the other option buttons.
        if (MenuOptionActivity.access$000(this.activity)) {
            this.activity.onBackPressed();
        }
    }

}
