package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main menu's Characters screen replays the minigames that the game continued has met (its
 * record's collectedMask, byte 174, all seven here): Continue, the pause menu's main menu,
 * Characters, its sixth entry: the quiz of picked facts (minigame 6, screenState 26) in chapter 2,
 * its questions facts' texts with their answers' texts; the round ended at once with no answer,
 * its end goes back to the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolFactsQuizTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theCharactersScreenReplaysTheFactsQuiz() throws Exception {
		HighSchoolGame.installSave(174, 0x7F);
		play.continueToPlay();
		play.pauseToMainMenu();
		play.pick(5);
		play.reach(23);
		// up past the first entry to the sixth (text 193)
		for (int n = 0; n < 3 && GameScreen.selectedIndex2 != 5; n++) {
			play.press(R.id.buttonUp);
		}
		play.pick(5);
		play.reach(4);
		play.loadedToPlay();
		assertEquals(2, GameScreen.chapter);
		HighSchoolQuizTest.toQuestions(play, 26);
		play.screen("facts-quiz");
		// the first question's answer is its fact's answer text
		assertEquals(GameScreen.deck[0][1] * 5 + 1296, GameScreen.deck[0][3] & 0xfffff);
		HighSchoolQuizTest.endUnanswered(play);
		play.reach(6);
		// the replay leaves the record's collectedMask as it was
		assertEquals(0x7F, GameScreen.collectedMask);
	}
}
