/*
 * Off-thread feedback for the fire button: vibrates for the shared touch duration, then plays the
 * button sound.
 */
package app.ui;

import com.solsatra.android.wrapper.AppHelper;

final class FireKeyThread extends Thread
{

	FireKeyThread(FireKeyTouchListener listener)
	{
	}

	@Override
	public final void run()
	{
		AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
		ClassicControlManager.playAbxyButtonSound();
	}

}
