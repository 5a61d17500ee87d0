/*
 * Starts the app up to the game carousel, then wakes the background licence check early by
 * interrupting each thread running PlatformCheckTask. It expects the refusal to open
 * FinishOnPauseActivity with a cleared task, leaving no activity current.
 */
package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformCheckTest {

	@Test
	public void theLicenceCheckRefusesAndClosesTheApp() throws Exception {
		AppHost host = new AppHost(false, null);
		host.launch();
		host.runUntil(SelectGameActivity.class);
		// the check waits a minute or two after Start; waking it only brings that moment forward
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().equals(PlatformCheckTask.class.getName())) {
					thread.interrupt();
					// The host is stepped in 50 ms runs until the woken thread ends, and once more
					// after the loops, before the last opened activity is read.
					while (thread.isAlive()) {
						host.run(50);
					}
				}
			}
		}
		host.run(50);

		Activity last = host.opened.get(host.opened.size() - 1);
		assertTrue(last instanceof FinishOnPauseActivity);
		// FLAG_ACTIVITY_CLEAR_TASK removes the carousel from the task, and the null current
		// activity shows the closing activity is gone too.
		assertTrue((last.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull("the app is closed", host.current());
	}
}
