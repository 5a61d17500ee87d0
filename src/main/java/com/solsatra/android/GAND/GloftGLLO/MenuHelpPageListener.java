/*
 * Keeps the help pager's indicator dots in step with the selected page and plays a swipe sound. It
 * writes the current page and the indicator view back into MenuHelpActivity's fields, and it
 * tracks the scroll state in a static field.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

final class MenuHelpPageListener implements ViewPager.OnPageChangeListener {
    private MenuHelpActivity activity;

    MenuHelpPageListener(MenuHelpActivity activity) {
        this.activity = activity;
    }

    // Page selected: dim the old page indicator and highlight the new one
    @Override
    public final void onPageSelected(int arg0) {
        // currentPage still holds the previous page here, so its dot is dimmed before currentPage
        // is overwritten. For example, moving from page 7 to page 8 dims dot 1 (7 % 3) and lights
        // dot 2 (8 % 3).
        activity.seekBarImage = (ImageView) activity
                .findViewById(MenuHelpActivity.seekBarIds[activity.currentPage % 3]);
        activity.seekBarImage.setImageResource(
                R.drawable.round_seek_bar_secondary);
        activity.currentPage = arg0;
        activity.seekBarImage = (ImageView) activity
                .findViewById(MenuHelpActivity.seekBarIds[activity.currentPage % 3]);
        activity.seekBarImage.setImageResource(
                R.drawable.round_seek_bar_control);
    }

    // Scroll state changed: play a sound when a drag turns into settling
    @Override
    public final void onPageScrollStateChanged(int arg0) {
        // In ViewPager's states, 1 is dragging and 2 is settling, so the sound plays when a drag
        // is released. A programmatic scroll goes from idle straight to settling and plays
        // nothing.
        if (MenuHelpActivity.scrollState == 1 && arg0 == 2)
            SelectGameActivity.playSound(SelectGameActivity.swipeSound);
        MenuHelpActivity.scrollState = arg0;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }
}
