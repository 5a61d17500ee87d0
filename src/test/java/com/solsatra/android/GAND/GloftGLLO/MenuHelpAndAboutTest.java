/*
 * Drives the help and about screens through AppHost, which opens the settings screen, clicks its
 * buttons, waits for the next activity with runUntil and lets time pass with run. Help is a
 * ViewPager whose selected dot follows the page, and its back button returns to the same settings
 * activity. About shows the name and version, starts scrolling after about 2 s, and stops
 * scrolling when it is touched.
 */
package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuHelpAndAboutTest {

	private final AppHost host = new AppHost(false, null);

	private static boolean isDot(MenuHelpActivity help, int id) {
		ImageView dot = (ImageView) help.findViewById(id);
		// Drawables from the same resource share a constant state, so this is true when the dot
		// shows the round_seek_bar_control image.
		return dot.getDrawable().getConstantState() == help.getResources().getDrawable(R.drawable.round_seek_bar_control).getConstantState();
	}

	@Test
	public void helpPagesLoopWithTheirDotsAndBackReturns() throws Exception {
		MenuOptionActivity settings = host.settings();
		settings.findViewById(R.id.ibtn_help).performClick();
		MenuHelpActivity help = host.runUntil(MenuHelpActivity.class);
		host.run(100);
		ViewPager pager = (ViewPager) help.findViewById(R.id.helpPager);
		// The pager opens at item 1073741820 with dot 1. One item back shows dot 3 and one item
		// forward shows dot 2, so three pages repeat around the starting item.
		assertEquals(1073741820, pager.getCurrentItem());
		assertTrue(isDot(help, R.id.seek_bar_1));

		pager.setCurrentItem(1073741819);
		host.run(500);
		assertTrue(isDot(help, R.id.seek_bar_3));
		pager.setCurrentItem(1073741821);
		host.run(500);
		assertTrue(isDot(help, R.id.seek_bar_2));
		assertTrue(((ImageView) pager.getChildAt(0).findViewById(R.id.iv_page)).getDrawable() != null);

		help.findViewById(R.id.buttonBack).performClick();
		host.run(50);
		// Identity is checked, so back must return to the existing settings activity rather than a
		// new one.
		assertTrue(host.current() == settings);
	}

	@Test
	public void aboutShowsNameAndVersionAndScrollsUntilTouched() throws Exception {
		MenuOptionActivity settings = host.settings();
		settings.findViewById(R.id.ibtn_about).performClick();
		MenuAboutActivity about = host.runUntil(MenuAboutActivity.class);
		String text = ((TextView) about.findViewById(R.id.tv_AboutContent)).getText().toString();
		assertTrue(text, text.startsWith("Game Collection\n1.1.0\n"));

		ScrollView scroll = (ScrollView) about.findViewById(R.id.scrollview);
		host.run(1900);
		// At 1900 the view has not moved yet, and 300 later it has, which brackets the start of
		// scrolling at about 2 s.
		assertEquals(0, scroll.getScrollY());
		host.run(300);
		int scrolled = scroll.getScrollY();
		assertTrue("scrolls after 2 s", scrolled > 0);
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		host.run(500);
		// After a touch down, 500 more of run leave the scroll position exactly where it was.
		assertEquals("a touch pauses it", scrolled, scroll.getScrollY());

		about.findViewById(R.id.buttonBack).performClick();
		host.run(50);
		assertTrue(host.current() == settings);
	}
}
