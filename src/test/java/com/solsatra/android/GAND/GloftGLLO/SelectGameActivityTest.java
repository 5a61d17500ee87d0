package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.sdk.engine.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectGameActivityTest {

	private final AppHost host = new AppHost(false, null);

	private static boolean isDot(SelectGameActivity carousel, int id) {
		ImageView dot = (ImageView) carousel.findViewById(id);
		return dot.getDrawable().getConstantState() == carousel.getResources().getDrawable(R.drawable.round_seek_bar_control).getConstantState();
	}

	@Test
	public void arrowsAndSwipeChangeTheGameTheDotAndTheName() throws Exception {
		SelectGameActivity carousel = host.carousel();
		assertEquals("Vampire", carousel.gameNameLabel.getText().toString());

		carousel.findViewById(R.id.iv_arrow_right).performClick();
		assertEquals(1073741823, carousel.splashPager.getCurrentItem());
		assertEquals("High School", carousel.gameNameLabel.getText().toString());
		assertTrue(isDot(carousel, R.id.seek_bar_4));
		assertFalse(isDot(carousel, R.id.seek_bar_3));
		assertTrue(SelectGameActivity.swipeSound.isPlaying());

		carousel.findViewById(R.id.iv_arrow_left).performClick();
		carousel.findViewById(R.id.iv_arrow_left).performClick();
		assertEquals("Dating", carousel.gameNameLabel.getText().toString());
		assertTrue(isDot(carousel, R.id.seek_bar_2));

		carousel.splashPager.setCurrentItem(1073741820);
		assertEquals("New York Life", carousel.gameNameLabel.getText().toString());
		assertTrue(isDot(carousel, R.id.seek_bar_1));
	}

	@Test
	public void firstRunPopupIsAcceptedOnce() throws Exception {
		SelectGameActivity carousel = host.carousel();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertNotNull(popup.findViewById(R.id.tvUELA));

		popup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue("back does not close it", popup.isShowing());
		popup.findViewById(R.id.ibtn_Accept).performClick();
		assertFalse(popup.isShowing());
		assertFalse(SelectGameActivity.isFirstTime());

		carousel.finish();
		host.run(50);
		host.carousel();
		assertSame("no new popup", popup, ShadowDialog.getLatestDialog());
	}

	@Test
	public void gButtonLaunchesTheMoreGamesPortal() throws Exception {
		SelectGameActivity carousel = host.carousel();
		int launches = GameEngine.launchCount;
		host.run(700);
		carousel.findViewById(R.id.buttonG).performClick();
		assertEquals(launches + 1, GameEngine.launchCount);
		assertEquals(AppHelper.getLaunchIndex(), GameEngine.lastLaunchIndex);
	}

	@Test
	public void moreGamesFrameFollowsTheNetwork() throws Exception {
		ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		SelectGameActivity carousel = host.carousel();
		host.run(3000);
		assertEquals(View.GONE, carousel.findViewById(R.id.frameLayoutG).getVisibility());
	}
}
