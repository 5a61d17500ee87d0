/*
 * Keeps the seek-bar dots and game name in step with the pager and plays the swipe sound when a
 * drag is released.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.widget.ImageView;

final class PageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
	
	private SelectGameActivity activity;
	
	PageChangeListener(SelectGameActivity context) { activity = context; }

	/**
	 * Un-highlights the dot for the old position before storing the new index, then highlights the
	 * new dot; the modulo maps any index onto the gameCount-long arrays, so index 7 with three
	 * games selects dot 1.
	 */
	public void onPageSelected(int index) {
		activity.splashImage = (ImageView) activity.findViewById(SelectGameActivity.seekBarIds[activity.pagerCenterPosition % SelectGameActivity.gameCount]);
		activity.splashImage.setImageResource(R.drawable.round_seek_bar_secondary);
		activity.pagerCenterPosition = index;
		activity.splashImage = (ImageView) activity.findViewById(SelectGameActivity.seekBarIds[activity.pagerCenterPosition % SelectGameActivity.gameCount]);
		activity.splashImage.setImageResource(R.drawable.round_seek_bar_control);
		activity.gameNameLabel.setText(activity.getString(SelectGameActivity.gameNameIds[activity.pagerCenterPosition % SelectGameActivity.gameCount]));
	}

	public void onPageScrollStateChanged(int index) {
		// In ViewPager, state 1 is dragging and 2 is settling, so the sound plays only when a
		// finger drag is let go, not on programmatic scrolls.
		if ((SelectGameActivity.displayIndex == 1) && (index == 2)) {
			SelectGameActivity.playSound(SelectGameActivity.swipeSound);
		}
		// Saved so the next call can compare against the previous state.
		SelectGameActivity.displayIndex = index;
	}
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}
}
