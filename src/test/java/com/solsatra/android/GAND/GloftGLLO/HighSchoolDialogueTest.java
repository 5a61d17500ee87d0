package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The level's script (the scope record's cue) starts its dialogue: fire shows its lines, the choice
 * list takes the pad, the weaker answer fails the date (its jingle and box) and plays it again, the
 * best one ends it and the level's script goes on to its minigame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolDialogueTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theLevelsDialogueTakesAnAnswerFromThePad() throws Exception {
		play.continueToDialogue();
		play.reachState(7);
		Thread.sleep(600);
		play.host.run(20);
		assertEquals("Hi! You must be new here.", GameScreen.currentName);
		play.screen("dialogue");
		play.fire();
		assertEquals("Want to see the gym after class?", GameScreen.currentName);
		play.fire();
		play.screen("choice");
		// answer B scores 50 of 100: the date can no longer pass, its reply, the summary with
		// its jingle (7) and box, then the date again
		play.answer(1);
		assertEquals("Oh... all right.", GameScreen.currentName);
		play.fire();
		assertEquals(8, GameScreen.screenState);
		assertEquals(7, GameScreen.tickIndex);
		play.screen("dialogue-failed");
		play.fire();
		assertEquals(7, GameScreen.screenState);
		play.fire();
		play.fire();
		// answer A scores 100: its reply, the summary, then the script's next command
		play.answer(0);
		assertEquals("Great, see you there!", GameScreen.currentName);
		play.fire();
		assertEquals(8, GameScreen.screenState);
		assertEquals(9, GameScreen.tickIndex);
		play.screen("dialogue-summary");
		play.fire();
		play.reachState(25);
	}
}
