package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Chapter 2's cue fades into the quiz of sums (minigame 0, screenState 20): fire reads its rules,
 * the first sum is answered right with the pad, the left soft key ends the round (down and fire
 * confirm it) and skips the answers' reveal, the result shows, fire leaves it, and with one right
 * answer the script's pass event runs back in play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolQuizTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theSumsAreAnsweredWithThePadAndTheScriptPasses() throws Exception {
		play.continueChapter(2);
		toQuestions(play, 20);
		int right = 0;
		while ((GameScreen.deck[0][4 + right] & 0x8000000) == 0) {
			right++;
		}
		for (int n = 0; n < right; n++) {
			tap(play, R.id.buttonDown);
		}
		play.screen("quiz");
		tap(play, R.id.buttonD);
		// the pad's pick is marked on the right answer
		assertEquals(0x800000, GameScreen.deck[0][4 + right] & 0x800000);
		play.until(() -> GameScreen.currentLevel == 1 && GameScreen.gaugeValue >= 500);
		toResult(play, "quiz-result", 7);
		assertEquals(1, GameScreen.comboCount);
		assertEquals(1, GameScreen.collectedMask & 1);
	}

	/**
	 * The quiz's state after its fade, fire through its rules, its countdown wound on: the first
	 * question (moves 2).
	 */
	static void toQuestions(HighSchoolGame play, int state) throws Exception {
		play.reachState(state);
		play.until(() -> GameScreen.moves == 1);
		while (GameScreen.magicSeed <= 1485) {
			tap(play, R.id.buttonD);
		}
		// its countdown to the first question wound on
		GameScreen.pickCount = 3000;
		play.until(() -> GameScreen.moves == 2 && GameScreen.gaugeValue >= 500);
		assertEquals(2, GameScreen.moves);
		// the script waits for the quiz's result
		assertEquals(0, GameScreen.scriptSetting);
	}

	/**
	 * The left soft key ends the round, down and fire confirm it, the left soft key skips the
	 * reveal, the result's clock wound on to its prompt, fire: play, once the script has its
	 * setting.
	 */
	static void toResult(HighSchoolGame play, String name, int setting) throws Exception {
		tap(play, R.id.buttonLeftSoftKey);
		assertEquals(3, GameScreen.moves);
		tap(play, R.id.buttonDown);
		tap(play, R.id.buttonD);
		play.until(() -> GameScreen.moves == 4);
		tap(play, R.id.buttonLeftSoftKey);
		play.until(() -> GameScreen.moves == 5);
		GameScreen.scoreValue = 3850;
		play.screen(name);
		tap(play, R.id.buttonD);
		play.reachState(0);
		play.until(() -> GameScreen.scriptSetting == setting);
		assertEquals(setting, GameScreen.scriptSetting);
	}

	/**
	 * The left soft key ends the round, down and fire confirm it, the left soft key skips the
	 * reveal, the result's clock wound on to its prompt, fire.
	 */
	static void endUnanswered(HighSchoolGame play) throws Exception {
		tap(play, R.id.buttonLeftSoftKey);
		tap(play, R.id.buttonDown);
		tap(play, R.id.buttonD);
		play.until(() -> GameScreen.moves == 4);
		tap(play, R.id.buttonLeftSoftKey);
		play.until(() -> GameScreen.moves == 5);
		GameScreen.scoreValue = 3850;
		tap(play, R.id.buttonD);
	}

	/** A press that the game sees held for one frame (the quiz reads held keys each frame). */
	static void tap(HighSchoolGame play, int button) throws Exception {
		View view = play.game.findViewById(button);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Thread.sleep(120);
		play.host.run(10);
	}
}
