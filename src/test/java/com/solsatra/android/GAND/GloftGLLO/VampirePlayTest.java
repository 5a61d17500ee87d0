package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftGLLO.MCGvampire.GloftVAMP;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Play on the vampire game's page: the game shows its level, the pad walks the player to the
 * keeper, fire starts his dialogue, the pad picks an answer and types a name, and back quits to
 * the carousel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VampirePlayTest {
	private final AppHost host = new AppHost(false, null);
	private SelectGameActivity carousel;

	/** Start, the carousel's licence popup accepted, Play on the start page (2): the game. */
	private GloftVAMP play() throws Exception {
		host.launch();
		carousel = host.runUntil(SelectGameActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_Accept).performClick();
		host.run(700);
		carousel.findViewById(R.id.buttonPlay).performClick();
		host.run(100);
		return (GloftVAMP) host.current();
	}

	/** The game's view as it shows now, after the loop has run a while. */
	private Bitmap screen(GloftVAMP game, String name) throws Exception {
		Thread.sleep(500);
		host.run(50);
		View view = ((ViewGroup) game.findViewById(R.id.frameClassicGameScreen)).getChildAt(0);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return bitmap;
	}

	private static void touch(View button, long ms) throws InterruptedException {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(ms);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** A press on the pad, and time for the game's loop to take it. */
	private static void press(View button) throws InterruptedException {
		touch(button, 100);
		Thread.sleep(300);
	}

	/** The line the game's dialogue shows. */
	private static String line() throws Exception {
		Method method = Class.forName("com.solsatra.android.GAND.GloftGLLO.MCGvampire.Game").getDeclaredMethod("dialogLine");
		method.setAccessible(true);
		return (String) method.invoke(null);
	}

	/** The mean x of the player's colour on the screen, -1 when it does not show. */
	private static int playerX(Bitmap screen) {
		long sum = 0;
		int count = 0;
		for (int y = 0; y < screen.getHeight(); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				if (screen.getPixel(x, y) == 0xFF3070E0) {
					sum += x;
					count++;
				}
			}
		}
		return count == 0 ? -1 : (int) (sum / count);
	}

	@Test
	public void playStartsTheGameThePadWalksToTheKeeperFireTalksTheAnswerPickedAndTheNameTypedGoOnAndBackQuits() throws Exception {
		GloftVAMP game = play();

		Bitmap start = screen(game, "GloftVAMP-start");
		int before = playerX(start);
		assertTrue(before > 0);
		touch(game.findViewById(R.id.buttonRight), 1000);
		assertTrue(playerX(screen(game, "GloftVAMP-walked")) > before);
		// beside the keeper, facing him: fire shows his first line in a box over the floor
		touch(game.findViewById(R.id.buttonD), 100);
		Bitmap talk = screen(game, "GloftVAMP-talk");
		assertNotEquals(start.getPixel(216, 380), talk.getPixel(216, 380));
		// the second talk's last line offers two answers: down picks the second, whose line
		// follows, and opens the entry; up turns a letter, right adds one, fire ends it
		View fire = game.findViewById(R.id.buttonD);
		for (int i = 0; i < 5; i++) {
			press(fire);
		}
		assertEquals("Unless you would go below now?", line());
		press(game.findViewById(R.id.buttonDown));
		screen(game, "GloftVAMP-answers");
		press(fire);
		assertEquals("Tell me then: up and down turn a letter, right adds one, fire ends.", line());
		press(game.findViewById(R.id.buttonUp));
		press(game.findViewById(R.id.buttonRight));
		press(game.findViewById(R.id.buttonUp));
		screen(game, "GloftVAMP-name");
		press(fire);
		assertEquals("Well met, AB. Mind the guard.", line());

		game.findViewById(R.id.buttonBack).performClick();
		Dialog quit = ShadowDialog.getLatestDialog();
		quit.findViewById(R.id.ibtn_yes).performClick();
		host.run(100);
		assertSame(carousel, host.current());
	}

	/** Whether the colour shows on the screen. */
	private static boolean shows(Bitmap screen, int colour) {
		for (int y = 0; y < screen.getHeight(); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				if (screen.getPixel(x, y) == colour) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void theLeftSoftKeyTogglesTheSelectModeThatShowsTheHiddenCharacter() throws Exception {
		GloftVAMP game = play();

		Bitmap start = screen(game, "GloftVAMP-start");
		assertFalse(shows(start, 0xFFA040E0));
		touch(game.findViewById(R.id.buttonLeftSoftKey), 100);
		// the hidden character shows, and the select mode's event shows its line in the box
		Bitmap selected = screen(game, "GloftVAMP-select");
		assertTrue(shows(selected, 0xFFA040E0));
		assertNotEquals(start.getPixel(216, 380), selected.getPixel(216, 380));
		touch(game.findViewById(R.id.buttonD), 100);
		touch(game.findViewById(R.id.buttonLeftSoftKey), 100);
		assertFalse(shows(screen(game, "GloftVAMP-unselected"), 0xFFA040E0));

		// quitting ends the game's loop, as a later start needs
		game.findViewById(R.id.buttonBack).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_yes).performClick();
		host.run(100);
		assertSame(carousel, host.current());
	}
}
