/*
 * Shows a loading screen whose progress bar and percentage label advance in steps of five, with
 * the label formatted for the saved language. onCreate sets the layout and applies the locale
 * unless the screen arrives straight after the logo screen. It then picks the font and assigns the
 * bar and handler before running progressTask once. updateProgress reads and writes the shared
 * progress counter and removes pending progressTask callbacks once the counter passes 100.
 * onResume posts delayTask after resumeDelay milliseconds and onPause removes it, so the delayed
 * step only fires while the screen stays in the foreground.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.FocusTracker;

public class LoadingActivity extends Activity 
{
	Handler progressHandler;
	ProgressBar progressBar; 
	TextView loadingText;
	/**
	 * Delay in milliseconds before delayTask runs after each resume.
	 */
	private int resumeDelay = 2000;
	int progress = 0;
	
	Runnable progressTask = new LoadingProgressTask(this);
	
	/**
	 * Each call adds 5, so twenty calls take progress from 0 to 100. The twenty-first call makes
	 * it 105, which cancels pending progressTask callbacks instead of touching the views.
	 */
	void updateProgress() {
		progress += 5;
		if (progress > 100) {
			progressHandler.removeCallbacks(progressTask);
		} else {
			int current = progress;
			progressBar.setProgress(current);
			// Turkish puts the percent sign first, French separates it with a space
			if (MenuLanguageActivity.getSavedLanguage().equals("tr")) {
				loadingText.setText(getString(R.string.loading) + "%" + current);
			} else if (MenuLanguageActivity.getSavedLanguage().equals("fr")) {
				loadingText.setText(getString(R.string.loading) + current + " %");
			} else {
				loadingText.setText(getString(R.string.loading) + current + "%");
			}
		}
	}
	
	/**
	 * Back is not passed to super, so the screen stays open and only a toast is shown.
	 */
	@Override
    public void onBackPressed() {
		
		Toast.makeText(AppHelper.getContext(), getString(R.string.goback),
				Toast.LENGTH_LONG).show();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_game_loading);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		findViewById(R.id.iv_gamename);
		// When LogoActivity has just run, the flag is consumed and cleared here. Otherwise
		// AppHelper gets a context if it lacks one, because applyLocale returns early without a
		// context.
		if (LogoActivity.logoShown) {
			LogoActivity.logoShown = false;
		}
		else{
			if (AppHelper.getContext() == null) {
				AppHelper.init(LoadingActivity.this);
			}
			MenuLanguageActivity.applyLocale();
		}						
				
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/Sansation_Regular.ttf");
		
		// Below API 21, a saved Vietnamese language switches to the default typeface instead of
		// the bundled font.
		if (android.os.Build.VERSION.SDK_INT < 21) {
			if (MenuLanguageActivity.getSavedLanguage().equals("vi")) {
				face = Typeface.DEFAULT;
			}
		}
		
		loadingText = (TextView) findViewById(R.id.tv_loading);
		loadingText.setTypeface(face);
		
		// logoReady is set at the end of LogoActivity.onCreate. The first loading screen after it
		// waits 3000 ms on the thread running onCreate, then clears the flag so later visits skip
		// the wait.
		if (LogoActivity.logoReady) {

			try {
				Thread.sleep(3000);
			} catch (Exception e) {
			}

			LogoActivity.logoReady = false;
		}
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar); 
		progressBar.setProgress(0);
		progressBar.setMax(100);
		
		// The bar and handler are assigned before progressTask.run(), so any updateProgress call
		// made from it finds both set.
		progressHandler = new Handler();
	  	progressTask.run();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		GameTracking.onPause();
		if (delayHandler != null && delayTask != null)
			delayHandler.removeCallbacks(delayTask);
	}
	
	private Handler delayHandler = new Handler();
	
	private Runnable delayTask = new LoadingDelayTask(this);
	
	@Override
	protected void onResume()
	{
		MenuLanguageActivity.applyLocale();
		super.onResume();
		GameTracking.onResume();
		// Reposts delayTask on every resume, after 2000 ms; the matching removal in onPause
		// cancels it if the user leaves first.
		if (delayHandler != null && delayTask != null)
			delayHandler.postDelayed(delayTask, resumeDelay);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Immersive mode is reapplied only when FocusHelper.adjustFocus returns true for the new
		// focus state.
		if(FocusHelper.adjustFocus(hasFocus))
		{
			FocusTracker.applyImmersiveMode(this);
		}
	}
}
