/*
 * Off-thread feedback for the soft key: vibrates for the shared touch duration, then plays the
 * button sound.
 */
package app.ui;

import com.solsatra.android.wrapper.AppHelper;

final class SoftKeyThread extends Thread
{

	SoftKeyThread(SoftKeyTouchListener listener)
	{
	}

	@Override
	public void run()
	{
		AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
		ClassicControlManager.playAbxyButtonSound();
	}

}
