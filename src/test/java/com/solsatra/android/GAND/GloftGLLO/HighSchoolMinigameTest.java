package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * After the level's dialogue its script starts the queens board: fire reads the rules and places
 * the board's one queen, the solved board scores 1, fire leaves it, and the script's pass event runs
 * back in play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolMinigameTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theScriptsBoardIsSolvedWithThePadAndPlayGoesOn() throws Exception {
		// without sound: Robolectric's media player would flood the looper while the board plays
		play.continueToDialogue();
		play.dialogueToBoard();
		play.screen("board");
		play.solveBoard();
		play.until(() -> GameScreen.scriptSetting == 7);
		assertEquals(1, GameScreen.comboCount);
		assertEquals(1 << 5, GameScreen.collectedMask & 1 << 5);
		// the pass event's command
		assertEquals(7, GameScreen.scriptSetting);
	}
}
