package com.solsatra.android.GAND.GloftGLLO;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's start (README): Robolectric stands in for the device. It launches the manifest's
 * MAIN/LAUNCHER activity, runs the main looper in real time, opens each activity that the app
 * starts (printing its name), and writes a picture of each screen to target/screens/ as it
 * leaves it. It clicks nothing and ends once SelectGameActivity has shown.
 * Run: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LaunchApp {

	@Test
	public void start() throws Exception {
		launch(true, new File("target/screens"));
	}

	/**
	 * Runs the app until the carousel has shown; returns the activities in the order they opened.
	 * Without realTime the looper's clock runs ahead of the wall clock.
	 */
	static List<Activity> launch(boolean realTime, File screens) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the device plays every sound file as a short sound
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(150, 0));
		List<Activity> opened = new ArrayList<Activity>();
		ActivityController<Activity> current = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), opened);
		for (long waited = 0; waited < 60000; waited += 50) {
			if (current.get() instanceof SelectGameActivity && waited > 1000) {
				picture(current.get(), screens);
				return opened;
			}
			if (realTime) {
				Thread.sleep(50);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				picture(current.get(), screens);
				current.windowFocusChanged(false).pause();
				ActivityController<Activity> previous = current;
				current = open(next, opened);
				previous.stop();
				if (previous.get().isFinishing()) {
					previous.destroy();
				}
				waited = 0;
			}
		}
		throw new AssertionError("no new screen for 60 s after " + current.get().getClass().getSimpleName());
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> open(Intent intent, List<Activity> opened) throws Exception {
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("open " + type.getSimpleName());
		ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controller.windowFocusChanged(true);
		opened.add(controller.get());
		return controller;
	}

	/** The activity's window, and a dialog showing over it, as screens/<activity>.png. */
	private static void picture(Activity activity, File screens) throws Exception {
		if (screens == null) {
			return;
		}
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(activity.getWindow().getDecorView(), canvas, metrics, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getContext() != null) {
			canvas.drawARGB(0x99, 0, 0, 0);
			draw(dialog.getWindow().getDecorView(), canvas, metrics, false);
		}
		screens.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(screens, activity.getClass().getSimpleName() + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void draw(View view, Canvas canvas, DisplayMetrics metrics, boolean fill) {
		if (view.getWidth() == 0 || view.getHeight() == 0 || view.isLayoutRequested()) {
			int mode = fill ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
			view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, mode),
					View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, mode));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.invalidate();
		}
		int save = canvas.save();
		canvas.translate((metrics.widthPixels - view.getWidth()) / 2f, (metrics.heightPixels - view.getHeight()) / 2f);
		view.draw(canvas);
		canvas.restoreToCount(save);
	}
}
