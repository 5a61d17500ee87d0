package app.ui;

import android.view.View;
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
		((FrameLayout) activity.findViewById(R.id.frameClassicGameScreen)).addView(view);
		view.setFocusable(true);
		view.requestFocus();

		ImageButton left = (ImageButton) activity.findViewById(R.id.buttonLeft);
		ImageButton right = (ImageButton) activity.findViewById(R.id.buttonRight);
		ImageButton up = (ImageButton) activity.findViewById(R.id.buttonUp);
		ImageButton down = (ImageButton) activity.findViewById(R.id.buttonDown);
		ImageButton button1 = (ImageButton) activity.findViewById(R.id.button1);
		// The mask lies over the eight direction images and reads the whole pad; each arrow's own
		// listener serves while the mask is hidden.
		activity.findViewById(R.id.imgClassicControlMask).setOnTouchListener(new DpadTouchListener(manager, left, right, up, down,
				button1, (ImageButton) activity.findViewById(R.id.button3), (ImageButton) activity.findViewById(R.id.button7), (ImageButton) activity.findViewById(R.id.button9)));
		left.setOnTouchListener(new Digit4TouchListener(manager));
		right.setOnTouchListener(new Digit6TouchListener(manager));
		up.setOnTouchListener(new RotateTouchListener(manager));
		down.setOnTouchListener(new Digit8TouchListener(manager));
		button1.setOnTouchListener(new DirectionTouchListener(manager));
		activity.findViewById(R.id.buttonD).setOnTouchListener(new FireKeyTouchListener(manager));
		activity.findViewById(R.id.buttonC).setOnTouchListener(new SoftKeyTouchListener(manager));
		activity.findViewById(R.id.buttonLeftSoftKey).setOnTouchListener(new SoftKeyLeftTouchListener(manager));
		activity.findViewById(R.id.buttonRightSoftKey).setOnTouchListener(new SoftKeyRightTouchListener(manager));
		View back = activity.findViewById(R.id.buttonBack);
		back.setOnClickListener(new StartGameClickListener(manager));
		back.setOnTouchListener(manager);

		ClassicControlManager.setupClassicControls();
	}
}
