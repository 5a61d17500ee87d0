package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A new game of the high school game: its text shows whole on fire, the next fire starts the name
 * entry, the pad types a name (up and down pick a letter, right takes it, left deletes), the left soft key
 * starts the game: its loading screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolNewGameTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void aNewGameTakesTheTypedNameAndLoadsTheGame() throws Exception {
		play.startToMainMenu();
		play.pick(0);
		play.reach(7);
		play.screen("newgame");
		play.press(R.id.buttonD);
		play.press(R.id.buttonD);
		// the first key drops the default name
		play.press(R.id.buttonUp);
		play.press(R.id.buttonUp);
		play.press(R.id.buttonRight);
		play.press(R.id.buttonUp);
		play.press(R.id.buttonUp);
		play.press(R.id.buttonUp);
		play.press(R.id.buttonRight);
		assertEquals("Ac", GameScreen.playerName);
		// left deletes the last letter
		play.press(R.id.buttonLeft);
		assertEquals("A", GameScreen.playerName);
		play.press(R.id.buttonUp);
		play.press(R.id.buttonRight);
		play.screen("name");
		assertEquals("Aa", GameScreen.playerName);
		play.press(R.id.buttonLeftSoftKey);
		play.reach(4);
		play.screen("loading");
	}
}
