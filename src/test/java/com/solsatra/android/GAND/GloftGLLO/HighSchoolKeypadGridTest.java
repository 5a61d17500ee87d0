package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.GAND.GloftGLLO.MCGhighschoolhookups.GameScreen;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Chapter 9's script, in chapterId 14's level, starts the keypad grid (minigame 3): a cell of the
 * 3x3 grid lights and its key on the pad ('1' to '9') scores, each hit fills the energy bar, the
 * round ends with the energy left as the score and its result panel, fire leaves it, and the
 * script's pass event runs back in play. The round's 30 s clock is wound on to its last half second after the hits, so
 * that the test ends before the launcher's licence check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolKeypadGridTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theLitCellsAreHitWithThePadAndTheScriptPasses() throws Exception {
		play.continueChapter(14, 9);
		play.reachState(23);
		play.screen("keypad-grid");
		for (int hit = 0; hit < 3; hit++) {
			pressCell(litCell());
		}
		assertEquals(3, gameValue("comboCount3"));
		assertTrue(GameScreen.energy > 0);
		play.screen("keypad-grid-hits");
		for (long end = System.currentTimeMillis() + 8000; !GameScreen.roundActive && System.currentTimeMillis() < end; ) {
			if ((Integer) gameValue("countdownA") == 0 && (Integer) gameValue("spawnWait") > 500) {
				gameField("spawnWait").set(null, 500);
			}
			Thread.sleep(100);
			play.host.run(10);
		}
		// the result takes fire once its last label has come to the middle
		play.until(() -> GameScreen.phase4 == 5 && GameScreen.labelX == 120);
		play.screen("keypad-grid-result");
		play.press(R.id.buttonD);
		play.reachState(0);
		Thread.sleep(500);
		play.host.run(20);
		// the energy left, at least the threshold 1: a pass
		assertTrue(GameScreen.comboCount >= 1);
		assertEquals(0, GameScreen.hitCount);
		assertEquals(1 << 3, GameScreen.collectedMask & 1 << 3);
		// the pass event's command
		assertEquals(7, GameScreen.scriptSetting);
	}

	/** Waits for the grid's lit cell (state 2). */
	private int litCell() throws Exception {
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
			int[] cells = (int[]) gameValue("cellStates");
			for (int cell = 0; cell < 9; cell++) {
				if (cells[cell] == 2) {
					return cell;
				}
			}
			Thread.sleep(50);
			play.host.run(10);
		}
		throw new AssertionError("no lit cell");
	}

	/** The cell's key: its button on the pad, or for '3', '7' and '9' a touch on the pad's corner. */
	private void pressCell(int cell) throws Exception {
		int[] buttons = {R.id.button1, R.id.buttonUp, -1, R.id.buttonLeft, R.id.buttonD, R.id.buttonRight, -1, R.id.buttonDown, -1};
		if (buttons[cell] != -1) {
			play.press(buttons[cell]);
			return;
		}
		Field regions = Class.forName("app.ui.ClassicControlManager").getDeclaredField("defaultButtonSizes");
		regions.setAccessible(true);
		// the pad's regions 3, 5 and 7 send '3', '7' and '9'
		int[] region = ((int[][]) regions.get(null))[cell == 2 ? 3 : cell == 6 ? 5 : 7];
		View pad = play.game.findViewById(R.id.imgClassicControlMask);
		float x = (region[0] + region[1]) / 2f;
		float y = (region[2] + region[3]) / 2f;
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		Thread.sleep(120);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Thread.sleep(300);
		play.host.run(20);
	}

	private static Field gameField(String name) throws Exception {
		Field field = GameScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static Object gameValue(String name) throws Exception {
		return gameField(name).get(null);
	}
}
