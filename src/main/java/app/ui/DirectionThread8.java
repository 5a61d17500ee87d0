/*
 * Off-thread feedback for d-pad region 7: vibrates for the shared touch duration, then plays the
 * d-pad sound.
 */
package app.ui;

import com.solsatra.android.wrapper.AppHelper;

final class DirectionThread8 extends Thread
{

	DirectionThread8(DpadTouchListener listener)
	{
	}

	@Override
    public final void run()
	{
		AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
		ClassicControlManager.playDpadButtonSound();
	}

}
