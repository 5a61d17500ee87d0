/*
 * Off-thread feedback for d-pad region 3: vibrates for the shared touch duration, then plays the
 * d-pad sound.
 */
package app.ui;

import com.solsatra.android.wrapper.AppHelper;

final class DirectionThread4 extends Thread
{

	DirectionThread4(DpadTouchListener listener)
	{
	}

	@Override
    public void run()
	{
		AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
		ClassicControlManager.playDpadButtonSound();
	}

}
