/*
 * Vibrates for the shared touch duration on touch down only, and returns false so the view still
 * handles every event itself.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.AppHelper;

final class TouchPlayListener implements View.OnTouchListener
{

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{ switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			AppHelper.vibrate(ClassicControlManager.touchVibrateMs);
			break;
		default:
			break;
		}
		return false;
	}
}
