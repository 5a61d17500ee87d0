package com.solsatra.android.GAND.GloftGLLO;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class MenuHelpPagerAdapter extends FragmentPagerAdapter {

    public MenuHelpPagerAdapter(MenuHelpActivity activity,
            FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    // The pager loops: far more positions than it ever reaches from its start at 1073741820.
    @Override
    public final int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public final Fragment getItem(int pos) {
        // pos % 3 repeats the three pages, so positions 0, 3 and 6 all get page 0.
        return PageFragmentFactory.create(pos % 3);
    }
}
