package com.solsatra.android.GAND.GloftGLLO;

import android.support.v4.a.am;
import android.support.v4.a.g;
import android.support.v4.a.t;

public final class MenuHelpPagerAdapter extends am {

    public MenuHelpPagerAdapter(MenuHelpActivity activity,
            t supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public final g j(int pos) {
        // pos % 3 repeats the three pages, so positions 0, 3 and 6 all get page 0.
        return PageFragmentFactory.create(pos % 3);
    }
}
