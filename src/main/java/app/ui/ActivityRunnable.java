package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import app.game.activity.BuildInfo;

import com.solsatra.android.GAND.GloftGLLO.R;

/**
 * Posted by ClassicControlManager.setGameView on the UI thread: shows the classic-control screen
 * with the game's view in its frame, hands the keypad's touches to their listeners and lays it out.
 */
final class ActivityRunnable implements Runnable
{
	private ClassicControlManager manager;

	ActivityRunnable(ClassicControlManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void run()
	{
		BuildInfo activity = manager.activity;
		activity.setContentView(R.layout.classic_control);
		View view = ClassicControlManager.gameView.getView();
		// A scene set again leaves the frame of the screen it was shown on before.
		if (view.getParent() != null)
		{
			((ViewGroup) view.getParent()).removeView(view);
		}
		((FrameLayout) activity.findViewById(R.id.frameClassicGameScreen)).addView(view);
		view.setFocusable(true);
		view.requestFocus();

		ImageButton left = (ImageButton) activity.findViewById(R.id.buttonLeft);
		ImageButton right = (ImageButton) activity.findViewById(R.id.buttonRight);
		ImageButton up = (ImageButton) activity.findViewById(R.id.buttonUp);
		ImageButton down = (ImageButton) activity.findViewById(R.id.buttonDown);
		ImageButton button1 = (ImageButton) activity.findViewById(R.id.button1);
		ImageButton button3 = (ImageButton) activity.findViewById(R.id.button3);
		ImageButton button7 = (ImageButton) activity.findViewById(R.id.button7);
		ImageButton button9 = (ImageButton) activity.findViewById(R.id.button9);
		// The pad's listener reads the touch's place on the whole pad: it takes the mask under the
		// direction buttons and the corners that have no listener of their own.
		DpadTouchListener pad = new DpadTouchListener(manager, left, right, up, down, button1, button3, button7, button9);
		activity.findViewById(R.id.imgClassicControlMask).setOnTouchListener(pad);
		button3.setOnTouchListener(pad);
		button7.setOnTouchListener(pad);
		button9.setOnTouchListener(pad);
		left.setOnTouchListener(new Digit4TouchListener(manager));
		right.setOnTouchListener(new Digit6TouchListener(manager));
		up.setOnTouchListener(new RotateTouchListener(manager));
		down.setOnTouchListener(new Digit8TouchListener(manager));
		button1.setOnTouchListener(new DirectionTouchListener(manager));
		activity.findViewById(R.id.buttonD).setOnTouchListener(new FireKeyTouchListener(manager));
		activity.findViewById(R.id.buttonC).setOnTouchListener(new SoftKeyTouchListener(manager));
		activity.findViewById(R.id.buttonStar).setOnTouchListener(new KeyCodeTouchListener(42));
		activity.findViewById(R.id.buttonHashtag).setOnTouchListener(new KeyCodeTouchListener(35));
		activity.findViewById(R.id.buttonLeftSoftKey).setOnTouchListener(new SoftKeyLeftTouchListener(manager));
		activity.findViewById(R.id.buttonRightSoftKey).setOnTouchListener(new SoftKeyRightTouchListener(manager));
		View back = activity.findViewById(R.id.buttonBack);
		back.setOnClickListener(new StartGameClickListener(manager));
		back.setOnTouchListener(manager);

		ClassicControlManager.setupClassicControls();
	}
}
