package com.solsatra.android.GAND.GloftGLLO;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The looping game carousel: position p shows the splash of game p % gameCount.
 */
final class GamePagerAdapter extends FragmentPagerAdapter {

	/** Splash of each page's game, in the order of SelectGameActivity.gameNameIds. */
	static final int[] splashIds = { R.drawable.game_splash_3, R.drawable.game_splash_4,
			R.drawable.game_splash_5, R.drawable.game_splash_2, R.drawable.game_splash_1 };

	GamePagerAdapter(SelectGameActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		return PageFragment.newInstance(splashIds[position % SelectGameActivity.gameCount]);
	}

	// Far more positions than the pager ever reaches from its start at 1073741822.
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}
}
