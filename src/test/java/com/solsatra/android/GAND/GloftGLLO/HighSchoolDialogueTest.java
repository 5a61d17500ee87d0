package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A new game's level starts its dialogue (the scope record's cue): fire shows its lines, the choice
 * list takes the pad, the weaker answer plays the date again, the best one ends it and play goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolDialogueTest {
	private final HighSchoolGame play = new HighSchoolGame();

	private void fire() throws Exception {
		play.press(R.id.buttonD);
		Thread.sleep(600);
		play.host.run(20);
	}

	/** Down the shown list to the answer (its link in the script), then fire. */
	private void answer(int link) throws Exception {
		assertEquals(2, GameScreen.menuState);
		if (GameScreen.flags2[GameScreen.cursorIndex] != link) {
			play.press(R.id.buttonDown);
		}
		assertEquals(link, GameScreen.flags2[GameScreen.cursorIndex]);
		fire();
	}

	@Test
	public void theLevelsDialogueTakesAnAnswerFromThePad() throws Exception {
		play.startToMainMenu();
		play.newGameToPlay();
		Thread.sleep(1000);
		play.host.run(20);
		assertEquals(7, GameScreen.screenState);
		assertEquals("Hi! You must be new here.", GameScreen.currentName);
		play.screen("dialogue");
		fire();
		assertEquals("Want to see the gym after class?", GameScreen.currentName);
		fire();
		play.screen("choice");
		// answer B scores 50 of 100: its reply, the summary, then the date again
		answer(1);
		assertEquals("Oh... all right.", GameScreen.currentName);
		fire();
		assertEquals(8, GameScreen.screenState);
		fire();
		assertEquals(7, GameScreen.screenState);
		fire();
		fire();
		// answer A scores 100: its reply, the summary, then play
		answer(0);
		assertEquals("Great, see you there!", GameScreen.currentName);
		fire();
		assertEquals(8, GameScreen.screenState);
		play.screen("dialogue-summary");
		fire();
		assertEquals(0, GameScreen.screenState);
		play.screen("play");
	}
}
