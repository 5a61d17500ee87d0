package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Chapter 2's quiz ended with no answer runs the fail event, whose op 161 starts the map's
 * tutorial: fire twice opens the map, which shows the level, fire moves it on, the right soft key
 * opens the pause menu over it, whose Resume goes back to the map; past its last step the map
 * closes, and then Resume goes back to play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolMapTutorialTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void thePauseMenuOverTheTutorialsMapResumesToIt() throws Exception {
		play.continueChapter(2);
		HighSchoolQuizTest.toQuestions(play, 20);
		HighSchoolQuizTest.endUnanswered(play);
		play.reachState(0);
		play.until(() -> GameScreen.scriptSetting == 9);
		// fire starts the tutorial once op 161 waits, and fire again opens its map (the script
		// reads a press only on a frame that ends one of its 66 ms ticks)
		for (int n = 0; n < 20 && GameScreen.gameMode != 21; n++) {
			play.press(R.id.buttonD);
		}
		assertEquals(2, GameScreen.bonusLevel);
		play.reach(21);
		play.press(R.id.buttonD);
		play.press(R.id.buttonD);
		Bitmap map = play.screen("map-tutorial");
		// the map's view (17, 57, 208 by 185 of the game's 240 by 320; inside its edges) shows the
		// level, not black
		float scale = map.getWidth() / 240f;
		int shown = 0;
		for (int y = (int) (59 * scale); y < (int) (240 * scale); y++) {
			for (int x = (int) (19 * scale); x < (int) (223 * scale); x++) {
				shown += (map.getPixel(x, y) & 0xFFFFFF) != 0 ? 1 : 0;
			}
		}
		assertTrue(shown > 0);
		play.press(R.id.buttonRightSoftKey);
		play.reach(12);
		play.screen("map-paused");
		resume();
		play.reach(21);
		while (GameScreen.gameMode == 21) {
			play.press(R.id.buttonD);
		}
		play.reach(15);
		play.press(R.id.buttonRightSoftKey);
		play.reach(12);
		resume();
		play.reach(15);
	}

	/** The pause menu's first entry, Resume. */
	private void resume() throws Exception {
		play.press(R.id.buttonD);
		play.until(() -> GameScreen.gameMode != 12);
	}
}
