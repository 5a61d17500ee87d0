package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;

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
 * Chapter 4's cue starts the shooter (minigame 1, screenState 21) after a fade: fire skips the
 * intro and starts the round, the enemies fill their seven columns and their front row fires; the
 * pad steers the player under the enemies' shots until a hit on its last life ends the round,
 * fire leaves its result, and the script's fail event (no enemy down, below the threshold 1) runs
 * back in play.
 * Three hits, each with its cover after it, outlast the launcher's licence check, so the test
 * winds the lives on to the last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HighSchoolShooterTest {
	private final HighSchoolGame play = new HighSchoolGame();

	@Test
	public void theEnemiesShotsEndTheShooterAndTheScriptGoesOn() throws Exception {
		play.continueChapter(4);
		play.reachState(21);
		for (long end = System.currentTimeMillis() + 5000; GameScreen.state < 3 && System.currentTimeMillis() < end; ) {
			if (GameScreen.state == 1 || GameScreen.state == 2) {
				hold(R.id.buttonD, 60);
			}
			Thread.sleep(50);
			play.host.run(5);
		}
		assertEquals(3, GameScreen.state);
		play.screen("shooter");
		GameScreen.lives = 0;
		for (long end = System.currentTimeMillis() + 25000; GameScreen.state != 5 && System.currentTimeMillis() < end; ) {
			steerUnderNextShot();
		}
		assertEquals(-1, GameScreen.lives);
		play.screen("shooter-over");
		play.until(() -> GameScreen.lastInput >= 1200);
		play.press(R.id.buttonD);
		play.until(() -> GameScreen.scriptSetting != 0);
		assertEquals(0, GameScreen.screenState);
		assertEquals(1 << 1, GameScreen.collectedMask & 1 << 1);
		// the fail event's command
		assertEquals(9, GameScreen.scriptSetting);
	}

	/**
	 * Holds left or right toward the enemy shot (GameScreen.hudSprites, state[2] 0) that reaches the
	 * player's line at y 285 first once the player's respawn cover (shotCooldown) is over.
	 */
	private void steerUnderNextShot() throws Exception {
		Field shots = GameScreen.class.getDeclaredField("hudSprites");
		shots.setAccessible(true);
		Object[] list = (Object[]) shots.get(null);
		Object player = GameScreen.cursorSprite;
		int target = -1;
		int first = Integer.MAX_VALUE;
		for (int i = 0; list != null && player != null && i < list.length; i++) {
			if (list[i] != null && field(list[i], "state", 2) == 0) {
				// the enemies' shots fall 178 pixels in 2000 ms
				int arrives = (285 - field(list[i], "worldY", -1)) * 2000 / 178;
				if (arrives >= GameScreen.shotCooldown && arrives < first) {
					first = arrives;
					target = field(list[i], "worldX", -1);
				}
			}
		}
		int dx = target < 0 ? 0 : target - field(player, "worldX", -1);
		if (dx < -3 || dx > 3) {
			// 32 pixels in 300 ms
			hold(dx < 0 ? R.id.buttonLeft : R.id.buttonRight, Math.min(300, Math.abs(dx) * 300 / 32));
		}
		Thread.sleep(50);
		play.host.run(5);
	}

	/** The pad's button held down for the time. */
	private void hold(int button, int millis) throws Exception {
		View view = play.game.findViewById(button);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(millis);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** An Actor's fixed-point int field (worldX, worldY) in pixels, or an element of its int[] field. */
	private static int field(Object actor, String name, int index) throws Exception {
		Field field = actor.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return index < 0 ? field.getInt(actor) >> 8 : ((int[]) field.get(actor))[index];
	}
}
