/*
 * Off-thread feedback for d-pad region 1: vibrates for the shared touch duration, then plays the
 * d-pad sound.
 */
package app.ui;

import com.solsatra.android.wrapper.AppHelper;

final class DirectionThread2 extends Thread
{

	DirectionThread2(DpadTouchListener listener)
	{
	}

	@Override
    public void run()
	{
		AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
		ClassicControlManager.playDpadButtonSound();
	}

}
