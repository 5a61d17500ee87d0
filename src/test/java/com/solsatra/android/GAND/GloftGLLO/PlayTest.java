package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	@Test
	public void playStartsTheHostOfThePagesGame() throws Exception {
		List<Activity> opened = LaunchApp.launch(false, null);
		SelectGameActivity carousel = (SelectGameActivity) opened.get(opened.size() - 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_Accept).performClick();

		// the start page, 2
		carousel.findViewById(R.id.buttonPlay).performClick();
		assertEquals("com.solsatra.android.GAND.GloftGLLO.MCGvampire.GloftVAMP",
				shadowOf(carousel).getNextStartedActivity().getComponent().getClassName());

		// page 0: its game has no host in this app, so Play starts nothing
		carousel.splashPager.setCurrentItem(carousel.pagerCenterPosition - 2, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		carousel.findViewById(R.id.buttonPlay).performClick();
		assertNull(shadowOf(carousel).getNextStartedActivity());
	}
}
