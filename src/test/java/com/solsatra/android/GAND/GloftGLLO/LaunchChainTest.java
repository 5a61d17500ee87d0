/*
 * Launches the app on Robolectric with no picture folder, runs until SelectGameActivity opens, and
 * checks the activities opened in order: Start, LogoActivity, LoadingActivity, then the carousel.
 * It then checks the saved language, the loading screen's final progress and text, and the
 * carousel's first label and page count.
 */
package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchChainTest {

	@Test
	public void launcherLeadsThroughLogoAndLoadingToTheCarousel() throws Exception {
		// Unlike LaunchApp, it passes false and no folder, so no screens are written.
		AppHost host = new AppHost(false, null);
		host.launch();
		host.runUntil(SelectGameActivity.class);
		List<Activity> opened = host.opened;

		List<Class<?>> screens = new ArrayList<Class<?>>();
		for (Activity activity : opened) {
			screens.add(activity.getClass());
		}
		assertEquals(Arrays.asList(Start.class, LogoActivity.class, LoadingActivity.class, SelectGameActivity.class), screens);
		// the device's language (English) is chosen and saved on the first run
		assertEquals("en", MenuLanguageActivity.getSavedLanguage());
		// The indexes follow the order just asserted: 2 is LoadingActivity and 3 the carousel, so
		// these casts hold only while that order does.
		LoadingActivity loading = (LoadingActivity) opened.get(2);
		assertEquals(100, loading.progressBar.getProgress());
		assertEquals("Loading 100%", loading.loadingText.getText().toString());
		SelectGameActivity carousel = (SelectGameActivity) opened.get(3);
		assertEquals("Vampire", carousel.gameNameLabel.getText().toString());
		assertEquals(Integer.MAX_VALUE, carousel.splashPager.getAdapter().getCount());
	}
}
