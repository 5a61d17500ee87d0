/*
 * Turns a help page index into a pager page that shows that page's picture.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.support.v4.app.Fragment;

/**
 * The pages of the help.
 */
final class PageFragmentFactory {

	static final int[] helpPageIds = { R.drawable.help_page_1, R.drawable.help_page_2, R.drawable.help_page_3 };

	static Fragment create(int page) {
		// page runs from 0 to 2 here, and any other index throws ArrayIndexOutOfBoundsException.
		return PageFragment.newInstance(helpPageIds[page]);
	}
}
