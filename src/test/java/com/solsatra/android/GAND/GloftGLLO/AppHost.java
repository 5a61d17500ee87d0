package com.solsatra.android.GAND.GloftGLLO;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.game.activity.BuildInfo;

import com.solsatra.android.wrapper.AppHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part, for the start command and the tests: it opens the activities the app starts
 * (keeping their back stack, singleTask and a cleared task included), resumes the one below when
 * one finishes, and runs the main looper. Intents for other apps (the browser, settings) and for
 * activities that are not in the build are only kept in others.
 */
final class AppHost {

	final Application app = RuntimeEnvironment.getApplication();
	/** Every activity opened, in order. */
	final List<Activity> opened = new ArrayList<Activity>();
	/** Intents for activities outside the app. */
	final List<Intent> others = new ArrayList<Intent>();
	private final List<ActivityController<Activity>> stack = new ArrayList<ActivityController<Activity>>();
	/** The activities that are paused (the one in front is not). */
	private final List<ActivityController<Activity>> paused = new ArrayList<ActivityController<Activity>>();
	private final boolean realTime;
	/** Where a picture of each screen goes as it is left; null for none. */
	private final File screens;

	AppHost(boolean realTime, File screens) {
		this.realTime = realTime;
		this.screens = screens;
		// a new process: the app's statics as they start, not as an earlier test left them
		AppHelper.init(null);
		AppHelper.vibrationEnabled = true;
		SelectGameActivity.currentDialog = null;
		SelectGameActivity.activeActivity = null;
		SelectGameActivity.soundEnabled = true;
		LogoActivity.languageChosen = false;
		LogoActivity.logoShown = false;
		LogoActivity.logoReady = false;
		LogoActivity.logoInitDone = false;
		ConfigState.banEnabled = false;
		ConfigState.banMessage = "";
		BuildInfo.values = null;
		SelectGameActivity.updateRequired = false;
		SelectGameActivity.pendingFlag = false;
		set(SelectGameActivity.class, "updateDialogWasShown", false);
		set(SelectGameActivity.class, "needShowUpdateDialog", true);
		set(SelectGameActivity.class, "nvsShown", false);
		set(SelectGameActivity.class, "pendingUpdateStatus", 0);
		set(SelectGameActivity.class, "launchCounter", 0);
		SelectGameActivity.needDrawAnim = false;
		// the earlier process's licence check dies with it: woken, it finds no activity to close
		set(BackgroundInitializer.class, "_obj", null);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().equals(PlatformCheckTask.class.getName())) {
					thread.interrupt();
					try {
						thread.join();
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
					break;
				}
			}
		}
		set(AutoUpdate.class, "status", 0);
		set(AutoUpdate.class, "downloadLink", "");
		// the device plays every sound file as a short sound
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(150, 0));
	}

	private static void set(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the app as the home screen does: its MAIN/LAUNCHER activity. */
	Activity launch() throws Exception {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	Activity start(Intent intent) throws Exception {
		stack.add(open(intent));
		return current();
	}

	Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the looper for ms milliseconds, following the activities that start and finish. */
	void run(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			if (realTime) {
				Thread.sleep(50);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
		}
	}

	/** Runs until an activity of that type is in front; at most 60 s without a new screen. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T runUntil(Class<T> type) throws Exception {
		for (long t = 0; t < 60000; t += 50) {
			if (type.isInstance(current())) {
				return (T) current();
			}
			Activity before = current();
			run(50);
			if (current() != before) {
				t = 0;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " after " + current());
	}

	/** A finger's press and release on the view. */
	static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Back, as the device's back key. */
	void back() throws Exception {
		current().onBackPressed();
		follow();
	}

	private void follow() throws Exception {
		// Robolectric hands the started intents back last first
		List<Intent> started = new ArrayList<Intent>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			started.add(0, intent);
		}
		for (Intent next : started) {
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())
					|| !exists(next.getComponent().getClassName())) {
				others.add(next);
				continue;
			}
			ActivityController<Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (top != null) {
				picture(top.get());
				top.windowFocusChanged(false).pause();
				paused.add(top);
			}
			if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
				while (!stack.isEmpty()) {
					remove(stack.get(stack.size() - 1));
				}
				top = null;
			}
			ActivityController<Activity> existing = singleTaskInstance(next);
			if (existing != null) {
				if (top != existing) {
					top.stop();
				}
				while (stack.get(stack.size() - 1) != existing) {
					remove(stack.get(stack.size() - 1));
				}
				paused.remove(existing);
				existing.newIntent(next);
				if (top != existing) {
					existing.restart();
				}
				existing.resume().windowFocusChanged(true);
			} else {
				stack.add(open(next));
				if (top != null) {
					top.stop();
				}
			}
		}
		for (ActivityController<Activity> c : new ArrayList<ActivityController<Activity>>(stack)) {
			if (c.get().isFinishing()) {
				boolean wasTop = c == stack.get(stack.size() - 1);
				if (wasTop) {
					picture(c.get());
				}
				remove(c);
				if (wasTop && !stack.isEmpty()) {
					ActivityController<Activity> below = stack.get(stack.size() - 1);
					paused.remove(below);
					below.restart().resume().windowFocusChanged(true);
				}
			}
		}
	}

	private static boolean exists(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the game carousel as the loading screen does after the logo, which has chosen the
	 * device's language.
	 */
	SelectGameActivity carousel() throws Exception {
		LogoActivity.languageChosen = true;
		start(new Intent(app, LoadingActivity.class));
		SelectGameActivity carousel = runUntil(SelectGameActivity.class);
		run(100);
		return carousel;
	}

	/** Accepts the first-run popup on the carousel and opens the settings from it. */
	MenuOptionActivity settings() throws Exception {
		SelectGameActivity carousel = carousel();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_Accept).performClick();
		run(700);
		carousel.findViewById(R.id.buttonSetting).performClick();
		MenuOptionActivity settings = runUntil(MenuOptionActivity.class);
		run(700);
		return settings;
	}

	private ActivityController<Activity> singleTaskInstance(Intent intent) throws Exception {
		ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
		if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			for (ActivityController<Activity> c : stack) {
				if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
					return c;
				}
			}
		}
		return null;
	}

	private void remove(ActivityController<Activity> c) {
		stack.remove(c);
		if (!paused.remove(c)) {
			c.windowFocusChanged(false).pause().stop();
		}
		c.destroy();
	}

	@SuppressWarnings("unchecked")
	private ActivityController<Activity> open(Intent intent) throws Exception {
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("open " + type.getSimpleName());
		ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controller.windowFocusChanged(true);
		opened.add(controller.get());
		return controller;
	}

	/** The activity's window, and a dialog showing over it, as screens/<activity>.png. */
	void picture(Activity activity) throws Exception {
		if (screens == null) {
			return;
		}
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(activity.getWindow().getDecorView(), canvas, metrics, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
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
