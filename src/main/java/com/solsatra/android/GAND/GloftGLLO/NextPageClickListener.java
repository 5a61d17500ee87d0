/*
 * Moves the game pager one page forward, swapping the highlighted seek-bar dot, scrolling the
 * pager and updating the game name label.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.view.View;
import android.widget.ImageView;

final class NextPageClickListener implements View.OnClickListener {
	
	private SelectGameActivity activity;
	
	NextPageClickListener(SelectGameActivity context) { activity = context; }

	public void onClick(View view) {
		SelectGameActivity.playSound(SelectGameActivity.swipeSound);
        // Positions can grow past the game count, so the modulo maps them onto the dot and name
        // arrays: with gameCount 3 and position 5 the old dot is index 2; after the increment, 6
        // selects dot 0.
        activity.splashImage = (ImageView) activity.findViewById(SelectGameActivity.seekBarIds[activity.pagerCenterPosition % SelectGameActivity.gameCount]);
        activity.splashImage.setImageResource(R.drawable.round_seek_bar_secondary);

        ++activity.pagerCenterPosition;
        activity.splashImage = (ImageView) activity.findViewById(SelectGameActivity.seekBarIds[activity.pagerCenterPosition % SelectGameActivity.gameCount]);
        activity.splashImage.setImageResource(R.drawable.round_seek_bar_control);
        
        // Scrolling the pager also calls the page-change listener, which repeats the dot and label
        // update for the same index.
        activity.splashPager.setCurrentItem(activity.pagerCenterPosition);

        activity.gameNameLabel.setText(activity.getString(SelectGameActivity.gameNameIds[activity.pagerCenterPosition % SelectGameActivity.gameCount]));
	}
}
