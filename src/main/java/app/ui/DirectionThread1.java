/*
 * Off-thread feedback for d-pad region 0: vibrates for the shared touch duration, then plays the
 * d-pad sound.
 */
package app.ui;

import com.solsatra.android.wrapper.AppHelper;

final class DirectionThread1 extends Thread
{

	DirectionThread1(DpadTouchListener listener)
	{
	}

	@Override
    public final void run()
	{
		AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
		ClassicControlManager.playDpadButtonSound();
	}

}
