package com.solsatra.android.GAND.GloftGLLO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.FocusTracker;

import java.util.Locale;

/**
 * Options menu screen. Every button also uses this activity as its touch listener, so a press
 * vibrates before the click is handled.
 */
public class MenuOptionActivity extends Activity implements View.OnTouchListener {

	/**
	 * Vibration length passed to AppHelper.vibrate on each ACTION_DOWN. It is static, so the
	 * latest onCreate sets it for every instance.
	 */
	private static int touchFeedbackLevel;
	String vibrationOnLabel, vibrationOffLabel;
	String soundOnLabel, soundOffLabel;
	long elapsedSinceLastTouch, currentTouchTime, lastTouchTime;

	// Returns true when more than 600 ms have passed since the previous call
	static boolean isClickAllowed(MenuOptionActivity activity) {
		// The timestamp is saved even when the call returns false. Taps every 500 ms are therefore
		// all rejected after the first, because each one restarts the 600 ms window.
		activity.currentTouchTime = SystemClock.uptimeMillis();
		activity.elapsedSinceLastTouch = activity.currentTouchTime - activity.lastTouchTime;
		activity.lastTouchTime = activity.currentTouchTime;
		return activity.elapsedSinceLastTouch > 600L;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// The locale is chosen here, before any resource is read. An empty language leaves the
		// system locale in place.
		String language = AppHelper.getLanguage();
		
		// Only this value is matched case-insensitively; every other language code is compared as
		// given.
		if (language.toLowerCase().equals("es_latam")) {
			language = "le";
		}
		
		Configuration configuration = base.getResources().getConfiguration();
		Locale locale;

		// Get locale depending on Android version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = configuration.getLocales().get(0);
		} else {
			locale = configuration.locale;
		}

		// The context is rebuilt only when a language is set and differs from the current locale's
		// language. Locale.setDefault also changes the process-wide default.
		if (!(language.equals("")) && !(locale.getLanguage().equals(language))) {
			Locale locNew = new Locale(language);
			Locale.setDefault(locNew);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				configuration.setLocale(locNew);
			} else {
				configuration.locale = locNew;
			}

			// From API 17 a new configuration context replaces base. Older versions update the
			// shared Resources in place instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				base = base.createConfigurationContext(configuration);
			} else {
				base.getResources().updateConfiguration(configuration,
						base.getResources().getDisplayMetrics());
			}
		}

		super.attachBaseContext(new AppContextWrapper(base));
	}

	@Override
	public void onBackPressed() {

		// SelectGameActivity is started explicitly, so back always leads to game selection, not to
		// whatever lies below on the stack.
		Intent myIntent = new Intent(this, SelectGameActivity.class);
		startActivity(myIntent);

		GameTracking.disableTracking();

		SelectGameActivity.playSound(SelectGameActivity.backSound);

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These two models get a 50 ms vibration instead of 25 ms.
		if (Build.MODEL.contains("IdeaTab A2107A-F")
				|| Build.MODEL.contains("E2303")) {
			touchFeedbackLevel = 50;
		} else {
			touchFeedbackLevel = 25;
		}
		setContentView(R.layout.multi_game_option);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
		// Below API 21, Vietnamese uses the default typeface instead of the bundled font. onResume
		// repeats this rule for the back label.
		if (Build.VERSION.SDK_INT < 21){
			String temp=MenuLanguageActivity.getSavedLanguage();
			if (temp.equals("vi"))
				myTypeface = Typeface.DEFAULT;
		}

		// About Button and text
		ImageButton ibtnAbout = (ImageButton) findViewById(R.id.ibtn_about);
		TextView tvAbout = (TextView) findViewById(R.id.tv_about);
		tvAbout.setTypeface(myTypeface);

		ibtnAbout.setOnClickListener(new AboutClickListener(this));
		ibtnAbout.setOnTouchListener(this);

		// Help Button and text
		ImageButton ibtnHelp = (ImageButton) findViewById(R.id.ibtn_help);
		TextView tvHelp = (TextView) findViewById(R.id.tv_help);
		tvHelp.setTypeface(myTypeface);

		ibtnHelp.setOnClickListener(new HelpClickListener(this));
		ibtnHelp.setOnTouchListener(this);

		// Language Button and text
		ImageButton ibtnLanguage = (ImageButton) findViewById(R.id.ibtn_language);
		TextView tvLanguage = (TextView) findViewById(R.id.tv_language);
		tvLanguage.setTypeface(myTypeface);

		ibtnLanguage.setOnClickListener(new LanguageClickListener(this));
		ibtnLanguage.setOnTouchListener(this);

		// Sound Button and text
		ImageButton ibtnSound = (ImageButton) findViewById(R.id.ibtn_sound);
		TextView tvSound = (TextView) findViewById(R.id.tv_sound);
		tvSound.setTypeface(myTypeface);

		// The two strings are joined with no separator; onResume rebuilds them after reapplying
		// the locale.
		soundOffLabel = getString(R.string.sound) + getString(R.string.off);
		soundOnLabel = getString(R.string.sound) + getString(R.string.on);

		if (SelectGameActivity.soundEnabled)
			tvSound.setText(soundOnLabel);
		else
			tvSound.setText(soundOffLabel);

		ibtnSound.setOnClickListener(new SoundToggleClickListener(this,	tvSound));
		ibtnSound.setOnTouchListener(this);

		// Vibration Button and text
		ImageButton ibtnVibration = (ImageButton) findViewById(R.id.ibtn_vibration);
		TextView tvVibration = (TextView) findViewById(R.id.tv_vibration);
		tvVibration.setTypeface(myTypeface);

		// check if the device supports vibration
		if (!AppHelper.hasVibrator()) {
			AppHelper.vibrationEnabled = false;
			ibtnVibration.setImageResource(R.drawable.btn_white_down);
			ibtnVibration.setEnabled(false); // make this button unclickable
		}

		// No touch listener is set on this button, so pressing it gives no touch vibration.
		ibtnVibration
				.setOnClickListener(new VibrationToggleClickListener(this,
						tvVibration));

		// Customer Care Button and text
		ImageButton ibtnCC = (ImageButton) findViewById(R.id.ibtn_cc);
		TextView tvCC = (TextView) findViewById(R.id.tv_cc);
		tvCC.setTypeface(myTypeface);

		ibtnCC.setOnClickListener(new OnlineSupportClickListener(this));
		ibtnCC.setOnTouchListener(this);

		// Privacy Policy Button and text
		ImageButton ibtnPP = (ImageButton) findViewById(R.id.ibtn_pp);
		TextView tvPP = (TextView) findViewById(R.id.tv_pp);

		tvPP.setTypeface(myTypeface);

		ibtnPP.setOnClickListener(new OpenUrlClickListener(this));
		ibtnPP.setOnTouchListener(this);

		// TermOfUse Button and text
		ImageButton ibtnTermOfUse = (ImageButton) findViewById(R.id.ibtn_TermOfUse);
		TextView tvTermofUse = (TextView) findViewById(R.id.tv_TermOfUse);
		tvTermofUse.setTypeface(myTypeface);

		ibtnTermOfUse.setOnClickListener(new OpenAltUrlClickListener(this));
		ibtnTermOfUse.setOnTouchListener(this);

		// Back Button and text
		ImageButton buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		buttonBack.setPadding(0, 0, 20, 0);
		buttonBack.setOnClickListener(new OptionBackClickListener(this));
		buttonBack.setOnTouchListener(this);

	}

	@Override
	protected void onPause() {

		super.onPause();
		GameTracking.onPause();
	}

	@Override
	protected void onResume() {

		// The saved locale is reapplied first, so every getString below returns the current
		// language after a return from the language menu.
		MenuLanguageActivity.applyLocale();

		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
		if (Build.VERSION.SDK_INT < 21){
			String temp=MenuLanguageActivity.getSavedLanguage();
			if (temp.equals("vi"))
				myTypeface = Typeface.DEFAULT;
		}
		
		TextView tvSound = (TextView) findViewById(R.id.tv_sound);
		tvSound.setGravity(Gravity.CENTER);
		soundOffLabel = getString(R.string.sound) + getString(R.string.off);
		soundOnLabel = getString(R.string.sound) + getString(R.string.on);

		if (SelectGameActivity.soundEnabled)
			tvSound.setText(soundOnLabel);
		else
			tvSound.setText(soundOffLabel);

		TextView tvLanguage = (TextView) findViewById(R.id.tv_language);
		tvLanguage.setText(getString(R.string.language));
		tvLanguage.setGravity(Gravity.CENTER);
		TextView tvHelp = (TextView) findViewById(R.id.tv_help);
		tvHelp.setText(getString(R.string.help));
		tvHelp.setGravity(Gravity.CENTER);
		TextView tvAbout = (TextView) findViewById(R.id.tv_about);
		tvAbout.setText(getString(R.string.about));
		tvAbout.setGravity(Gravity.CENTER);
		// This is the only label given the typeface here; the others get it in onCreate.
		TextView tvBack = (TextView) findViewById(R.id.tv_Back);
		tvBack.setTypeface(myTypeface);
		tvBack.setText(R.string.txtback);
		
		TextView tvCC = (TextView) findViewById(R.id.tv_cc);
		tvCC.setText(getString(R.string.customer_care));
		tvCC.setGravity(Gravity.CENTER);
		TextView tvPP = (TextView) findViewById(R.id.tv_pp);
		tvPP.setText(getString(R.string.policy));
		tvPP.setGravity(Gravity.CENTER);
		TextView tvTermofUse = (TextView) findViewById(R.id.tv_TermOfUse);
		tvTermofUse.setText(getString(R.string.termofuse));
		tvTermofUse.setGravity(Gravity.CENTER);

		vibrationOffLabel = getString(R.string.vibration) + getString(R.string.off);
		vibrationOnLabel = getString(R.string.vibration) + getString(R.string.on);

		TextView tvVibration = (TextView) findViewById(R.id.tv_vibration);
		if(AppHelper.vibrationEnabled)
			tvVibration.setText(vibrationOnLabel);
		else
			tvVibration.setText(vibrationOffLabel);
		
		// Russian and French labels use 14 dip; every other language uses 16 dip.
		if (MenuLanguageActivity.getSavedLanguage().equals("ru") || MenuLanguageActivity.getSavedLanguage().equals("fr")) {
			tvAbout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvHelp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvSound.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvVibration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvCC.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvPP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvTermofUse.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		} 
		else{
			tvAbout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvHelp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvSound.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvVibration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvCC.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvPP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvTermofUse.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		
		// super.onResume runs only after all labels have been refreshed.
		super.onResume();
		GameTracking.onResume();
	}

	@Override
	public boolean onTouch(View theView, MotionEvent theEvent) {
		// Returning false in every case lets the click listeners still receive the event.
		switch (theEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			AppHelper.vibrate(touchFeedbackLevel);
			return false;
		case MotionEvent.ACTION_UP:
			return false;
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean b) {
		super.onWindowFocusChanged(b);

		if (FocusHelper.adjustFocus(b))
			FocusTracker.applyImmersiveMode(this);
	}
}
