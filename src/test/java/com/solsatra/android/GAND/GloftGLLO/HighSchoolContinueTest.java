package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * With the records a pause menu save wrote (HighSchoolSaveTest), the main menu starts on Continue,
 * which loads the saved game: its chapter, the player's name, the board won and the place of the
 * last warp, where the player stands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolContinueTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void continueLoadsTheSavedGame() throws Exception {
		// saved in chapter 2 before its script ran, 64, 96 the last warp's place
		HighSchoolGame.installSave(13, 2, 14, 1, 237, 64, 241, 96);
		play.startToMainMenu(false);
		assertEquals(94, GameScreen.itemFlags[1] & 0xfffffff);
		assertEquals(1, GameScreen.selectedIndex2);
		play.screen("continue");
		play.press(R.id.buttonD);
		play.reach(4);
		assertTrue(GameScreen.bonusActive3);
		play.loadedToPlay();
		assertEquals(11, GameScreen.chapterId);
		assertEquals(2, GameScreen.chapter);
		// the record's zero padding stays in the name
		assertEquals("Aa", GameScreen.playerName.trim());
		assertEquals(1 << 5, GameScreen.collectedMask);
		Field player = GameScreen.class.getDeclaredField("carLogic");
		player.setAccessible(true);
		Object actor = player.get(null);
		assertEquals(64, HighSchoolGame.pixels(actor, "worldX"));
		assertEquals(96, HighSchoolGame.pixels(actor, "worldY"));
		play.screen("continued");
	}
}
