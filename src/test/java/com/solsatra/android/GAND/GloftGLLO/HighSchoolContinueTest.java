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
 * With the records a pause menu save wrote (HighSchoolSaveTest), the main menu starts on Continue,
 * which loads the saved game: its chapter, the player's name and the board won.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolContinueTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void continueLoadsTheSavedGame() throws Exception {
		HighSchoolGame.installSave();
		play.startToMainMenu(false);
		assertEquals(94, GameScreen.itemFlags[1] & 0xfffffff);
		assertEquals(1, GameScreen.selectedIndex2);
		play.screen("continue");
		play.press(R.id.buttonD);
		play.reach(4);
		assertTrue(GameScreen.bonusActive3);
		play.loadedToPlay();
		assertEquals(11, GameScreen.chapterId);
		assertEquals(1, GameScreen.chapter);
		// the record's zero padding stays in the name
		assertEquals("Aa", GameScreen.playerName.trim());
		assertEquals(1 << 5, GameScreen.collectedMask);
		play.screen("continued");
	}
}
