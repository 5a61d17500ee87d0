/*
 * Drives the game carousel through AppHost on Robolectric. It covers the arrows, dots and names,
 * the first-run popup, the G button and its animation count, the more-games frame with no network,
 * the quit, ban and info dialogs, and Play. Most tests reach the carousel through host.carousel()
 * and run the host 700 ms before a press. Dialogs are read through
 * SelectGameActivity.currentDialog or the latest ShadowDialog, and much of the carousel's state
 * sits in static fields such as swipeSound, needDrawAnim and currentDialog.
 */
package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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

	/**
	 * A dot counts as selected when its drawable shares the ConstantState of
	 * round_seek_bar_control, which is how two drawables loaded from the same resource compare
	 * equal.
	 */
	private static boolean isDot(SelectGameActivity carousel, int id) {
		ImageView dot = (ImageView) carousel.findViewById(id);
		return dot.getDrawable().getConstantState() == carousel.getResources().getDrawable(R.drawable.round_seek_bar_control).getConstantState();
	}

	@Test
	public void arrowsAndSwipeChangeTheGameTheDotAndTheName() throws Exception {
		SelectGameActivity carousel = host.carousel();
		assertEquals("Vampire", carousel.gameNameLabel.getText().toString());

		carousel.findViewById(R.id.iv_arrow_right).performClick();
		// The start page is item 1073741822, game index 2 (Vampire). The right arrow moves one
		// item to 1073741823, index 3, whose dot is seek_bar_4, one above the index.
		assertEquals(1073741823, carousel.splashPager.getCurrentItem());
		assertEquals("High School", carousel.gameNameLabel.getText().toString());
		assertTrue(isDot(carousel, R.id.seek_bar_4));
		assertFalse(isDot(carousel, R.id.seek_bar_3));
		assertTrue(SelectGameActivity.swipeSound.isPlaying());

		carousel.findViewById(R.id.iv_arrow_left).performClick();
		carousel.findViewById(R.id.iv_arrow_left).performClick();
		// Two left presses go back to 1073741821, index 1, so the name is Dating and the dot is
		// seek_bar_2.
		assertEquals("Dating", carousel.gameNameLabel.getText().toString());
		assertTrue(isDot(carousel, R.id.seek_bar_2));

		// 1073741820 is index 0, the page PlayTest reaches two left of the start page, so City
		// Life and seek_bar_1 show.
		carousel.splashPager.setCurrentItem(1073741820);
		assertEquals("City Life", carousel.gameNameLabel.getText().toString());
		assertTrue(isDot(carousel, R.id.seek_bar_1));

		// a swipe: the pager reports dragging, then settling, and the swipe sound plays
		host.run(1000);
		// The run and the pause leave the swipe sound stopped, so the checks below can tell which
		// scroll state starts it.
		SelectGameActivity.swipeSound.pause();
		PageChangeListener swipe = new PageChangeListener(carousel);
		// States 1 and 2 are ViewPager's dragging and settling, and only settling plays the sound.
		swipe.onPageScrollStateChanged(1);
		assertFalse(SelectGameActivity.swipeSound.isPlaying());
		swipe.onPageScrollStateChanged(2);
		assertTrue(SelectGameActivity.swipeSound.isPlaying());
	}

	@Test
	public void firstRunPopupIsAcceptedOnce() throws Exception {
		SelectGameActivity carousel = host.carousel();
		// The licence popup is the latest dialog right after the carousel opens. Back does not
		// dismiss it; only its Accept button does.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertNotNull(popup.findViewById(R.id.tvUELA));

		popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue("back does not close it", popup.isShowing());
		popup.findViewById(R.id.ibtn_Accept).performClick();
		assertFalse(popup.isShowing());
		// Accepting records that the first run is over, so a new carousel after finish() opens no
		// popup and the latest dialog stays the same object.
		assertFalse(SelectGameActivity.isFirstTime());

		carousel.finish();
		host.run(50);
		host.carousel();
		assertSame("no new popup", popup, ShadowDialog.getLatestDialog());
	}

	@Test
	public void gButtonLaunchesThePortalAndCountsTowardsItsAnimation() throws Exception {
		SelectGameActivity carousel = host.carousel();
		// GameEngine.launchCount is static and keeps counting across tests, so the check is
		// relative to its value before the press.
		int launches = GameEngine.launchCount;
		host.run(700);
		carousel.findViewById(R.id.buttonG).performClick();
		assertEquals(launches + 1, GameEngine.launchCount);
		assertEquals(AppHelper.getLaunchIndex(), GameEngine.lastLaunchIndex);
		assertFalse(SelectGameActivity.needDrawAnim);

		// the press counts twice, the portal taking the focus once: the third count restarts
		// the button's animation when the carousel has the focus again
		carousel.onWindowFocusChanged(false);
		assertFalse(SelectGameActivity.gameButtonAnimation.isRunning());
		carousel.onWindowFocusChanged(true);
		assertTrue(SelectGameActivity.needDrawAnim);
		assertTrue(SelectGameActivity.gameButtonAnimation.isRunning());
		// one count after it, the button stays at rest
		carousel.onWindowFocusChanged(false);
		carousel.onWindowFocusChanged(true);
		assertFalse(SelectGameActivity.gameButtonAnimation.isRunning());
	}

	@Test
	public void moreGamesFrameFollowsTheNetwork() throws Exception {
		ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow reports no active network before the carousel is created, and after 3000 ms
		// the G frame is gone.
		shadowOf(network).setActiveNetworkInfo(null);
		SelectGameActivity carousel = host.carousel();
		host.run(3000);
		assertEquals(View.GONE, carousel.findViewById(R.id.frameLayoutG).getVisibility());
	}

	@Test
	public void quitDialogNoBackGAndYes() throws Exception {
		SelectGameActivity carousel = host.carousel();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_Accept).performClick();
		host.run(700);
		// host.back() sends a back press to the carousel, which opens the quit dialog with Yes, No
		// and G buttons.
		host.back();
		Dialog quit = SelectGameActivity.currentDialog;
		assertTrue(quit.isShowing());
		assertNotNull(quit.findViewById(R.id.ibtn_yes));
		quit.findViewById(R.id.ibtn_no).performClick();
		assertFalse(quit.isShowing());

		host.run(700);
		host.back();
		quit = SelectGameActivity.currentDialog;
		// Unlike the licence popup, the quit dialog closes on a back key.
		quit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(quit.isShowing());

		host.run(700);
		host.back();
		int launches = GameEngine.launchCount;
		host.run(700);
		// The G button inside the quit dialog launches the portal, as the carousel's own G button
		// does.
		SelectGameActivity.currentDialog.findViewById(R.id.buttonG).performClick();
		assertEquals(launches + 1, GameEngine.launchCount);

		host.run(700);
		host.back();
		// The current security manager is saved and put back in finally, so ExitBlocker stops
		// blocking exits once this test ends.
		SecurityManager device = System.getSecurityManager();
		System.setSecurityManager(new ExitBlocker());
		try {
			// Yes finishes the carousel and asks for the exit. Joining any thread named App-exit
			// makes sure that request has reached checkExit before the assertions.
			SelectGameActivity.currentDialog.findViewById(R.id.ibtn_yes).performClick();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals("App-exit")) {
					t.join();
				}
			}
		} finally {
			System.setSecurityManager(device);
		}
		assertTrue(carousel.isFinishing());
		// status stays null unless checkExit ran, so this proves an exit was asked for with code
		// 0.
		assertEquals(Integer.valueOf(0), ExitBlocker.status);
	}

	/** Stands for the process's end: it records the exit and keeps the test's JVM running. */
	static final class ExitBlocker extends SecurityManager {
		/**
		 * The field is static so the test can read the code without holding the installed
		 * instance.
		 */
		static Integer status;

		@Override
		public void checkExit(int status) {
			ExitBlocker.status = status;
			throw new SecurityException("exit " + status);
		}

		/**
		 * An empty check grants every other permission, including the setSecurityManager call that
		 * restores the previous manager.
		 */
		@Override
		public void checkPermission(java.security.Permission perm) {
		}
	}

	@Test
	public void playStartsTheGameAndCountsItsSessions() throws Exception {
		host.launch();
		SelectGameActivity carousel = host.runUntil(SelectGameActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_Accept).performClick();
		host.run(700);
		// Play is pressed twice, 700 ms apart, and the game on the start page, index 2, ends up as
		// the current activity.
		carousel.findViewById(R.id.buttonPlay).performClick();
		host.run(700);
		carousel.findViewById(R.id.buttonPlay).performClick();
		host.run(100);

		assertEquals("com.solsatra.android.GAND.GloftGLLO.MCGvampire.GloftVAMP", host.current().getClass().getName());
		// Start's keepScreenOn keeps the screen on while the game runs
		assertTrue((host.current().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Session ids are kept per game index: game 2 reports 2, the unplayed game 0 reports 0,
		// and no play time has been added yet.
		assertEquals(2, GameTracking.getSessionId(2));
		assertEquals(0, GameTracking.getSessionId(0));
		assertEquals(0L, GameTracking.getTotalTime(2));
		// the games end, so that their loop stops
		while (host.current() != carousel) {
			host.current().finish();
			host.run(50);
		}
	}

	@Test
	public void savedBanShowsItsMessageAndOpensSupport() throws Exception {
		// commit() writes synchronously, so LogoActivity, started next, finds save_banned and
		// save_ban_message in the package-named preferences.
		host.app.getSharedPreferences(host.app.getPackageName(), Context.MODE_PRIVATE).edit()
				.putBoolean("save_banned", true).putString("save_ban_message", "Banned for cheating").commit();
		host.start(new Intent(host.app, LogoActivity.class));
		host.runUntil(SelectGameActivity.class);
		Dialog ban = SelectGameActivity.currentDialog;
		assertTrue(ban.isShowing());
		assertEquals("Banned for cheating", ((android.widget.TextView) ban.findViewById(R.id.tvMess)).getText().toString());

		// CC opens an ACTION_VIEW intent whose URL carries ctx=BANNED and ends with the language
		// en and extra_14=0.
		ban.findViewById(R.id.ibtn_CC).performClick();
		host.run(50);
		Intent support = host.others.get(host.others.size() - 1);
		assertEquals(Intent.ACTION_VIEW, support.getAction());
		assertTrue(support.getDataString(), support.getDataString().contains("ctx=BANNED") && support.getDataString().endsWith("&lg=en&extra_14=0"));
	}

	@Test
	public void banWithoutMessageShowsNothing() throws Exception {
		SelectGameActivity carousel = host.carousel();
		Dialog before = SelectGameActivity.currentDialog;
		// ConfigState's ban fields are static, and an enabled ban with an empty message adds no
		// dialog.
		ConfigState.banEnabled = true;
		ConfigState.banMessage = "";
		SelectGameActivity.checkBanPopup();
		assertSame(before, SelectGameActivity.currentDialog);
		// online, an enabled ban with a message shows only when it is an online ban; this puts
		// back the carousel's ban flag as a ban with a message leaves it
		ConfigState.banMessage = "x";
		SelectGameActivity.checkBanPopup();
		assertSame(before, SelectGameActivity.currentDialog);
		// Both fields are reset so that later tests run without a ban.
		ConfigState.banEnabled = false;
		ConfigState.banMessage = "";
	}

	@Test
	public void infoButtonShowsNameAndVersionUntilBack() throws Exception {
		SelectGameActivity carousel = host.carousel();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_Accept).performClick();
		host.run(700);
		carousel.findViewById(R.id.iv_btn_about).performClick();
		Dialog info = SelectGameActivity.currentDialog;
		// The info dialog shows the app name and the version on two lines, and the left arrow is
		// hidden while it is up.
		assertEquals("Game Collection\n1.1.0", ((android.widget.TextView) info.findViewById(R.id.tvMess)).getText().toString());
		assertEquals(View.INVISIBLE, carousel.leftArrow.getVisibility());
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back closes the dialog and clears popupShown, and the arrow shows again.
		assertFalse(info.isShowing());
		assertFalse(carousel.popupShown);
		assertEquals(View.VISIBLE, carousel.leftArrow.getVisibility());
	}
}
