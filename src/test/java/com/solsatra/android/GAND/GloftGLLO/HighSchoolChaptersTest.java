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
 * The main menu's Chapters screen opens the episodes played: a saved game continued into its level
 * (chapterId 11), the pause menu's main menu, Chapters: the first entry is selectable and the next
 * stays locked; fire on the first loads its level as a replay and plays it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolChaptersTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theEpisodePlayedOpensItsEntry() throws Exception {
		HighSchoolGame.installSave();
		play.continueToPlay();
		play.pauseToMainMenu();
		int chapters = 0;
		while ((GameScreen.itemFlags[chapters] & 0xfffffff) != 74) {
			chapters++;
		}
		play.pick(chapters);
		play.reach(9);
		play.screen("chapters");
		assertEquals(0x9B, GameScreen.itemFlags[0]);
		// locked (0x20000000): the first chapter's bonus episode
		assertEquals(0x2000009C, GameScreen.itemFlags[1]);
		assertEquals(0, GameScreen.selectedIndex2);
		play.press(R.id.buttonD);
		play.reach(4);
		assertTrue(GameScreen.chapterReplay);
		play.loadedToPlay();
		assertEquals(11, GameScreen.chapterId);
		assertEquals(1, GameScreen.chapter);
	}
}
