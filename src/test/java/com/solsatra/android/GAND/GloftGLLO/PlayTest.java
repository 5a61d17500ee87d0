package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	private final AppHost host = new AppHost(false, null);

	@Test
	public void playOnAPageWhoseGameHasNoHostStartsNothing() throws Exception {
		host.launch();
		SelectGameActivity carousel = host.runUntil(SelectGameActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_Accept).performClick();
		// page 0, New York Life: two to the left of the start page
		carousel.splashPager.setCurrentItem(carousel.pagerCenterPosition - 2, false);
		host.run(700);
		assertEquals(0, carousel.pagerCenterPosition % SelectGameActivity.gameCount);

		int started = host.others.size();
		carousel.findViewById(R.id.buttonPlay).performClick();
		host.run(100);
		assertEquals(started, host.others.size());
		assertSame(carousel, host.current());
	}
}
