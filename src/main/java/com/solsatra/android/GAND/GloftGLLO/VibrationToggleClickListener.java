/*
 * Toggles AppHelper.vibrationEnabled on each click, plays the browse sound and shows the matching
 * label from the activity. It saves "on" or "off" under save_game_vibration, and enabling also
 * makes a vibrate(40) call.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.view.View;
import android.widget.TextView;
import com.solsatra.android.wrapper.AppHelper;

final class VibrationToggleClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;
    private TextView vibrationLabel;

    VibrationToggleClickListener(MenuOptionActivity activity, TextView vibrationLabel) {
        this.activity = activity;
        this.vibrationLabel = vibrationLabel;
    }

    @Override
    public final void onClick(View v) {
        AppHelper.vibrationEnabled = !AppHelper.vibrationEnabled;
        // Unlike the sound toggle, the browse sound plays on both branches, before the label
        // changes.
        SelectGameActivity.playSound(SelectGameActivity.browseSound);
        if (AppHelper.vibrationEnabled) {
            new StringBuilder("utility : ").append(AppHelper.vibrationEnabled);
            this.vibrationLabel.setText(this.activity.vibrationOnLabel);
            AppHelper.vibrate(40); 
            AppHelper.saveString(
                    "save_game_vibration",
                    "on",
                    "com.solsatra.android.GAND.GloftGLLO");
        } else {
            // Disabling gives no vibration feedback; only the label and the saved value change.
            this.vibrationLabel.setText(this.activity.vibrationOffLabel);
            AppHelper.saveString(
                    "save_game_vibration",
                    "off",
                    "com.solsatra.android.GAND.GloftGLLO");
        }
    }

}
