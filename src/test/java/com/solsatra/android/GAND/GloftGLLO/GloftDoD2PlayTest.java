package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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

	@Test
	public void playOnItsPageStartsTheGameWhoseRoomShowsAndQuitGoesBack() throws Exception {
		AppHost host = new AppHost(false, new File("target/screens"));
		host.launch();
		SelectGameActivity carousel = host.runUntil(SelectGameActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_Accept).performClick();
		// page 1, left of the start page
		carousel.splashPager.setCurrentItem(carousel.pagerCenterPosition - 1, false);
		host.run(1000);
		carousel.findViewById(R.id.buttonPlay).performClick();
		GloftDoD2 game = host.runUntil(GloftDoD2.class);
		Thread.sleep(1000);
		host.run(100);
		host.picture(game);

		// Most of the game's view is the room's floor, in its two colours: the room fills the view.
		View view = ((ViewGroup) game.findViewById(R.id.frameClassicGameScreen)).getChildAt(0);
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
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
}
