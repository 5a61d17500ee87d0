/*
 * Flips the global sound flag on each check change and saves "on" or "off" under save_game_sound.
 * The browse sound plays only on the enabling branch.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.widget.CompoundButton;
import com.solsatra.android.wrapper.AppHelper;

final class SoundCheckedChangeListener implements
        CompoundButton.OnCheckedChangeListener {
    SoundCheckedChangeListener(
            MenuSoundActivity activity) {
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton,
            final boolean b) {
        // The new state comes from negating the static flag rather than from the b argument, so
        // the switch and the flag stay matched only if they start matched.
        final boolean soundEnabled = !SelectGameActivity
                .soundEnabled;
        SelectGameActivity.soundEnabled = soundEnabled;
        if (soundEnabled) {
            AppHelper.saveString("save_game_sound", "on", "com.solsatra.android.GAND.GloftGLLO");
            SelectGameActivity.playSound(SelectGameActivity.browseSound);
        } else {
            AppHelper.saveString("save_game_sound", "off", "com.solsatra.android.GAND.GloftGLLO");
        }
    }
}
