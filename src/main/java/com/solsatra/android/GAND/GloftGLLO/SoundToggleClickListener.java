/*
 * Toggles the shared sound flag on each click and shows the activity's on or off text in the
 * label. It then saves the choice with AppHelper.saveString under save_game_sound, scoped by the
 * package name.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.view.View;
import android.widget.TextView;
import com.solsatra.android.wrapper.AppHelper;

final class SoundToggleClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;
    private TextView soundLabel;

    SoundToggleClickListener(MenuOptionActivity activity, TextView soundLabel) {
        this.activity = activity;
        this.soundLabel = soundLabel;
    }

    @Override
    public final void onClick(View v) {
        // The new state is the negated static flag, so two toggles that share
        // SelectGameActivity.soundEnabled stay consistent with each other.
        final boolean soundEnabled = !SelectGameActivity
                .soundEnabled;
        SelectGameActivity.soundEnabled = soundEnabled;
        if (soundEnabled) {
            this.soundLabel.setText(this.activity.soundOnLabel);
            AppHelper.saveString("save_game_sound", "on",
                    "com.solsatra.android.GAND.GloftGLLO");
            // This runs only after soundEnabled has become true; switching off plays nothing.
            SelectGameActivity.playSound(SelectGameActivity.browseSound);
        } else {
            this.soundLabel.setText(this.activity.soundOffLabel);
            AppHelper.saveString("save_game_sound", "off",
                    "com.solsatra.android.GAND.GloftGLLO");
        }
    }
}
