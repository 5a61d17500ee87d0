package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Chapter 3's cue fades into the quiz of picked facts (minigame 6, screenState 26): its questions
 * are facts' texts with their answers' texts; the round is ended at once with no answer, and the
 * script's fail event runs back in play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolFactsQuizTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theFactsQuizLeftUnansweredFailsTheScript() throws Exception {
		play.continueChapter(3);
		HighSchoolQuizTest.toQuestions(play, 26);
		play.screen("facts-quiz");
		// the first question's answer is its fact's answer text
		assertEquals(GameScreen.deck[0][1] * 5 + 1296, GameScreen.deck[0][3] & 0xfffff);
		HighSchoolQuizTest.toResult(play, "facts-quiz-result", 9);
		assertEquals(0, GameScreen.comboCount);
		assertEquals(1 << 6, GameScreen.collectedMask & 1 << 6);
	}
}
