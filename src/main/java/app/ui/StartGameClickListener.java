/*
 * On click, plays the start sound, launches the game through the manager's activity, marks it
 * launched, shows the quit dialog, and only then marks the launch completed.
 */
package app.ui;

import android.view.View;

import com.solsatra.android.GAND.GloftGLLO.SelectGameActivity;

final class StartGameClickListener implements View.OnClickListener
{	
	private ClassicControlManager game;
	
	StartGameClickListener(ClassicControlManager game)
	{
		super();
		this.game = game;
	}

	@Override
	public final void onClick(View v) {
		SelectGameActivity.playSound(SelectGameActivity.startButtonSound);
		game.activity.launchGame();
		SelectGameActivity.gameLaunched = true;
		ClassicControlManager.showQuitDialog();
		SelectGameActivity.launchCompleted = true;
	}
}
