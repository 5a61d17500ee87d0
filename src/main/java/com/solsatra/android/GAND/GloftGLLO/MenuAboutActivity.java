/*
 * Shows the about screen: the game name, the value of the MIDlet-Version app property and the
 * about text in one TextView inside a ScrollView. onCreate sets a device-dependent static
 * scrollSpeed and the fonts. After 2000 ms it starts AboutScrollTask on a handler, and the scroll
 * view's touch listener receives that same handler and runnable. The back key finishes the screen,
 * disables tracking and plays the back sound, while the back button gets its own click and touch
 * listeners.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.FocusTracker;

public class MenuAboutActivity extends Activity 
{
	/**
	 * Static, and overwritten on each onCreate: 50 on two named device models, 25 otherwise,
	 * always before the scroll task is scheduled.
	 */
	public static int scrollSpeed = 0;
	
	@Override
    public void onBackPressed() {
	   // super.onBackPressed finishes the activity first; tracking is then disabled and the back
	   // sound played.
	   super.onBackPressed();
	   
		GameTracking.disableTracking();
		
		SelectGameActivity.playSound(SelectGameActivity.backSound);
    }	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.MODEL.contains("IdeaTab A2107A-F") || Build.MODEL.contains("E2303"))
			scrollSpeed = 50;
		else scrollSpeed = 25;
		setContentView(R.layout.multi_game_about);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/Sansation_Regular.ttf");
		
		if (android.os.Build.VERSION.SDK_INT < 21) {
			if (MenuLanguageActivity.getSavedLanguage().equals("vi")) {
				face = Typeface.DEFAULT;
			}
		}
		
		final TextView aboutContent = (TextView) findViewById(R.id.tv_AboutContent);

		// we need to apply the typeface to all textviews
		final TextView aboutTitle = (TextView) findViewById(R.id.textviewAboutTitle);
	 
		aboutTitle.setTypeface(face);
		aboutContent.setTypeface(face);

		// The version is wrapped in newlines so it sits on its own line between the game name and
		// the about text.
		String s = "\n" + AppHelper.getAppProperty("MIDlet-Version") + "\n";
		aboutContent.setText(getString(R.string.gamename_action));
		aboutContent.append(s);
		aboutContent
				.append(getString(R.string.about_content_action));
		
		// Initialize the scroll view
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		final Handler scrollHandler = new Handler();
		
		// The runnable and its handler are shared with the touch listener, so touches can act on
		// the same scheduled task.
		final Runnable r = new AboutScrollTask(this, scrollView, scrollHandler);

		scrollHandler.postDelayed(r, 2000);

		scrollView.setOnTouchListener(new AboutScrollTouchListener(this, scrollHandler, r));
				
		final ImageButton backButton = (ImageButton) findViewById(R.id.buttonBack);
		final TextView backText = (TextView) findViewById(R.id.tv_Back);
		backText.setTypeface(face);

		// Adds 20 pixels of right padding to the back button.
		backButton.setPadding(0, 0, 20, 0);
		backButton.setOnClickListener(new AboutBackClickListener(this));

		backButton.setOnTouchListener(new AboutBackTouchListener(this));
		
	} 
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		GameTracking.onPause();
	}
	
	@Override
	protected void onResume()
	{
		// The locale is reapplied before super.onResume, so the resources match the current
		// language when the user returns.
		MenuLanguageActivity.applyLocale();
		super.onResume();
		GameTracking.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(FocusHelper.adjustFocus(hasFocus))
		{
			FocusTracker.applyImmersiveMode(this);
		}
	}
}
