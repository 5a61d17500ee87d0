/*
 * Background check of the platform service: after a computed wait, a value decoded from the task's
 * byte table is passed to the native check. On failure the game is paused, an activity is started
 * with the task's key as a true extra, and after half a second the game is resumed.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.content.Intent;
import android.os.Build;

import app.game.activity.BuildInfo;
import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.android.wrapper.NativeUtils;

final class PlatformCheckTask implements Runnable {

	private BackgroundInitializer task;

	PlatformCheckTask(BackgroundInitializer task)
	{
		this.task = task;
	}

	public final void run() {
		// The argument is delayMs * 50 plus 100 * (tm() % 800); delayMs 2 and tm() 1234 give 100 +
		// 43400 = 43500.
		NativeUtils.sp((this.task.delayMs * 50) + (100L * (NativeUtils.tm() % 800L)));
		long value = 0;
		String convertedToString = AppHelper.decodeString(new String(this.task.tableBytes));
		if(null != convertedToString) {
			try {
				// A null or non-numeric decoded string leaves value at 0, which is then passed to
				// the check.
				value = Long.parseLong(convertedToString);
			}
			catch(NumberFormatException e) {
			}
		}

		// Check failed: pause, then launch the activity flagged with the task's key
		if(!NativeUtils.checkPlatformService(value)) {
			try {
				BuildInfo.instance.pause();
				// On SDK levels below 15 a second pause is issued after 500 ms.
				if(Build.VERSION.SDK_INT < 15) {
					try {
						Thread.sleep(500);
						BuildInfo.instance.pause();
					}
					catch(Exception e) {
					}
				}

				Intent intent = new Intent(AppHelper.getActivity(), FinishOnPauseActivity.class);
				intent.addFlags(276856832);
				// The extra under the task's key is set to true.
				intent.putExtra(this.task.getKey(), true);
				AppHelper.getActivity().startActivity(intent);
			}
			catch(Exception e) {
			}

			// This wait and the resume run even if starting the activity threw, since that
			// exception is swallowed above.
			try {
				Thread.sleep(500);
			}
			catch(Exception e) {
			}

			BuildInfo.instance.resume();
		}
	}
}
