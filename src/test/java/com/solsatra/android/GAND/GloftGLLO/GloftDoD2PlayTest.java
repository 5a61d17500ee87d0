package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftGLLO.MCGdateorditch.GloftDoD2;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GloftDoD2PlayTest {

	private AppHost host;
	private SelectGameActivity carousel;

	/** Play on page 1, left of the start page, once its room shows. */
	private GloftDoD2 play() throws Exception {
		host.launch();
		carousel = host.runUntil(SelectGameActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_Accept).performClick();
		// page 1, left of the start page
		carousel.splashPager.setCurrentItem(carousel.pagerCenterPosition - 1, false);
		host.run(1000);
		carousel.findViewById(R.id.buttonPlay).performClick();
		GloftDoD2 game = host.runUntil(GloftDoD2.class);
		Thread.sleep(1000);
		host.run(100);
		return game;
	}

	/** The game's view as it shows now. */
	private static Bitmap shown(GloftDoD2 game) {
		View view = ((ViewGroup) game.findViewById(R.id.frameClassicGameScreen)).getChildAt(0);
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		return shown;
	}

	/** The pixel shown for x, y of the game's 240x320 screen. */
	private static int pixel(Bitmap shown, int x, int y) {
		return shown.getPixel(x * shown.getWidth() / 240, y * shown.getHeight() / 320);
	}

	private static void touch(GloftDoD2 game, int button, long ms) throws InterruptedException {
		View view = game.findViewById(button);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(ms);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Thread.sleep(200);
	}

	@Test
	public void playOnItsPageStartsTheGameWhoseRoomShowsAndQuitGoesBack() throws Exception {
		host = new AppHost(false, new File("target/screens"));
		GloftDoD2 game = play();
		host.picture(game);

		// Most of the game's view is the room's floor, in its two colours: the room fills the view.
		Bitmap shown = shown(game);
		int floor = 0;
		for (int y = 0; y < shown.getHeight(); y += 4) {
			for (int x = 0; x < shown.getWidth(); x += 4) {
				int pixel = shown.getPixel(x, y);
				floor += pixel == 0xFFD8C8A0 || pixel == 0xFFC8B890 ? 1 : 0;
			}
		}
		assertTrue(floor > (shown.getWidth() / 4) * (shown.getHeight() / 4) / 2);

		game.findViewById(R.id.buttonBack).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_yes).performClick();
		host.run(200);
		assertSame(carousel, host.current());
	}

	@Test
	public void answeringYesToTheDateRaisesItsMeterWithItsCue() throws Exception {
		host = new AppHost(false, null);
		GloftDoD2 game = play();
		int meter = pixel(shown(game), 125, 10);
		// Up to the height of the character's path, then right in steps with fire between them
		// until the character is near enough to talk: the dialogue box darkens the floor's lower
		// part. Then fire: its question, and "Sure".
		touch(game, R.id.buttonUp, 1100);
		for (int i = 0; i < 30 && Color.red(pixel(shown(game), 6, 310)) > 0x80; i++) {
			touch(game, R.id.buttonRight, 150);
			touch(game, R.id.buttonD, 100);
		}
		touch(game, R.id.buttonD, 100);
		touch(game, R.id.buttonD, 100);
		// The cue "rose" shows below the meter; then the meter's fill has passed its middle.
		boolean cue = false;
		for (int i = 0; i < 20 && !cue; i++) {
			cue = pixel(shown(game), 120, 24) == 0xFF40E040;
		}
		assertTrue(cue);
		Thread.sleep(1000);
		assertNotEquals(meter, pixel(shown(game), 125, 10));
	}
}
