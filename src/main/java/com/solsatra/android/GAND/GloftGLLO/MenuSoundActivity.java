package com.solsatra.android.GAND.GloftGLLO;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;

import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.FocusTracker;

/**
 * Sound settings screen with one switch that mirrors SelectGameActivity.soundEnabled.
 */
public class MenuSoundActivity extends Activity{
	
	@Override
	public void onBackPressed() {
		// Unlike the options menu, back only finishes this screen and returns to the previous
		// activity.
		super.onBackPressed();
		
		GameTracking.disableTracking();
		
		SelectGameActivity.playSound(SelectGameActivity.backSound);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.multi_game_sound);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
		
		TextView txtview = (TextView)findViewById(R.id.textviewSoundTitle);
		txtview.setTypeface(myTypeface);
		Switch swSound = (Switch)findViewById(R.id.switchSound);		
		swSound.setTypeface(myTypeface);
		
		if (SelectGameActivity.soundEnabled)
			swSound.setChecked(true);
		else 
			swSound.setChecked(false);
		
		// The listener is attached after setChecked, so setting the initial state does not trigger
		// it.
		swSound.setOnCheckedChangeListener(new SoundCheckedChangeListener(this));
	}
	 
	@Override
	protected void onPause() {
		
		super.onPause();
		GameTracking.onPause();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		GameTracking.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean b) {
	  super.onWindowFocusChanged(b);

	  if(FocusHelper.adjustFocus(b))
	    FocusTracker.applyImmersiveMode(this);
	}
}
