package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertNull;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main menu's Hints option set to off: chapter 1's cue shows no hint (op 155) and goes on to
 * its dialogue without waiting for fire.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolHintsOptionTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theHintsOptionTurnsTheCuesHintOff() throws Exception {
		HighSchoolGame.installSave(13, 1, 14, 1);
		play.startToMainMenu(false);
		// options (the menu with a save: new game, continue, options), hints, off
		play.pick(2);
		play.reach(8);
		play.pick(2);
		play.reach(11);
		play.pick(1);
		play.reach(8);
		play.press(R.id.buttonRightSoftKey);
		play.reach(6);
		play.pick(1);
		play.reach(4);
		play.loadedToPlay();
		play.reachState(7);
		assertNull(GameScreen.bannerText);
	}
}
