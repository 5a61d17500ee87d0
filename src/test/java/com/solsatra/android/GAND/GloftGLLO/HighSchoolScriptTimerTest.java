package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Chapter 1's cue runs the level script's HUD ops: its timer (op 141) shows and counts down in
 * play, the objective marker (148), the camera (128), the focus (165) and a relationship (143)
 * take their values, and its hint (155) shows until fire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolScriptTimerTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theCuesTimerShowsAndCountsDown() throws Exception {
		play.startToMainMenu(false);
		play.pick(0);
		play.reach(7);
		play.nameToPlay();
		play.until(() -> GameScreen.bannerText != null);
		// 90 s and the one that op 141 adds
		assertTrue(GameScreen.bonusUnlocked && GameScreen.countdownActive);
		int left = GameScreen.actionCount2;
		assertTrue(left > 80000 && left <= 91000);
		assertEquals("Hint: the clock counts down the time left.", GameScreen.bannerText);
		assertTrue(GameScreen.followTarget && GameScreen.scriptedMove);
		assertEquals(10, GameScreen.itemCounts[0]);
		// op 128 turns the camera to the marker's point, right of the player's, as far as the room
		assertTrue(HighSchoolGame.pixels(GameScreen.class.getField("battleTarget").get(null), "worldX") > 0);
		play.screen("timer");
		Thread.sleep(1000);
		play.host.run(20);
		assertTrue(GameScreen.actionCount2 < left - 500);
		play.dismissHint();
		play.reachState(7);
	}
}
