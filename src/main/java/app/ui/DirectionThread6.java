/*
 * Off-thread feedback for d-pad region 5: vibrates for the shared touch duration, then plays the
 * d-pad sound.
 */
package app.ui;

import com.solsatra.android.wrapper.AppHelper;

final class DirectionThread6 extends Thread
{

	DirectionThread6(DpadTouchListener listener)
	{
	}

	@Override
    public void run()
	{
		AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
		ClassicControlManager.playDpadButtonSound();
	}

}
