/*
 * Language picker, plus the locale helpers the other screens call. The static fields languageCode,
 * configuration and myLocale hold the current choice. setLanguageCode lets LogoActivity seed it,
 * applyLocale pushes it into the default Locale, the activity resources and AppHelper, and
 * getSavedLanguage reads the stored choice in lower case. onCreate binds thirteen language
 * buttons, each with its own touch listener, seeds languageCode from storage or the device
 * language, and dims every button but the selected one. selectLanguage applies a chosen code and
 * moves on to LoadingActivity. Before a first choice, back is refused with a toast, and the back
 * controls stay hidden while logoShown is set.
 */
package com.solsatra.android.GAND.GloftGLLO;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.android.wrapper.FocusHelper;
import com.solsatra.android.wrapper.FocusTracker;

import java.util.Locale;

public class MenuLanguageActivity extends Activity 
{
	public static int scrollSpeed = 0;
	private ImageButton enButton, frButton, itButton, deButton, spButton,
			brButton, ruButton, trButton, thButton, esButton, arButton,
			viButton, plButton, backButton;
	TextView titleText;
	private TextView backText;
	static String languageCode = "en";
	static Configuration configuration;
	static Locale myLocale;
	
	/**
	 * Marks tz_param as "yes" in the app's preferences and maps es_latam to le. It then applies
	 * the locale the way applyLocale does, but with no early return, highlights the matching
	 * button, plays the confirm sound and refreshes the title. Both branches open LoadingActivity
	 * and finish this screen. Only the first choice also sets languageChosen and disables
	 * tracking.
	 */
	void selectLanguage(String s) {
		AppHelper.saveString("tz_param", "yes",
				AppHelper.getContext().getPackageName());
		if (s.toLowerCase().equals("es_latam")) {
			s = "le";
		}
		languageCode = s;
		myLocale = new Locale(s, AppHelper.getCountry());
		Locale.setDefault(myLocale);
		configuration = new Configuration();
		configuration.locale = myLocale;

		AppHelper.getActivity()
				.getBaseContext()
				.getResources()
				.updateConfiguration(
						configuration,
						AppHelper.getActivity().getBaseContext().getResources()
								.getDisplayMetrics());
		AppHelper.setLanguage(s);
		highlightSelectedLanguage();
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		// The title is read again from resources after the configuration change, so it shows in
		// the new language.
		titleText.setText(getString(R.string.language));
		if (!LogoActivity.languageChosen) {
			LogoActivity.languageChosen = true;
			startActivity(new Intent(this, LoadingActivity.class));
			GameTracking.disableTracking();
			finish();
		} else {
			startActivity(new Intent(this, LoadingActivity.class));
			finish();
		}
	}
	
	public static void setLanguageCode(String c) {
		languageCode = c;
	}

	/**
	 * Returns without effect while logoShown is set, because LogoActivity applied the locale
	 * itself, and also when AppHelper has no context yet. Otherwise it normalises es_latam to le,
	 * writing the result back into languageCode, and builds the Locale with the helper's country.
	 * Example: es_latam with country MX becomes a Locale with language le and country MX.
	 */
	public static void applyLocale() {
		if (LogoActivity.logoShown || AppHelper.getContext() == null) {
			return;
		}
		languageCode = languageCode.toLowerCase().equals("es_latam") ? "le"
				: languageCode;
		myLocale = new Locale(languageCode, AppHelper.getCountry());
		Locale.setDefault(myLocale);
		configuration = new Configuration();
		configuration.locale = myLocale;

		AppHelper.getActivity()
				.getBaseContext()
				.getResources()
				.updateConfiguration(
						configuration,
						AppHelper.getActivity().getBaseContext().getResources()
								.getDisplayMetrics());
		AppHelper.setLanguage(languageCode);
	}

	/**
	 * The stored value is lower-cased, so callers can compare it directly with codes such as "vi"
	 * or "tr".
	 */
	public static String getSavedLanguage() {
		return AppHelper.loadString("save_game_language", "", "com.solsatra.android.GAND.GloftGLLO")
				.toLowerCase();
	}

	public MenuLanguageActivity() {
	}

	/**
	 * Dims all thirteen buttons to half opacity, then restores full opacity on the one matching
	 * languageCode. es_latam and le both light the ES button. A code with no button, such as an
	 * unlisted device language, leaves every button dimmed. The buttons must already be bound by
	 * onCreate.
	 */
	final void highlightSelectedLanguage() {
		enButton.setAlpha(0.5f);
		frButton.setAlpha(0.5f);
		viButton.setAlpha(0.5f);
		thButton.setAlpha(0.5f);
		trButton.setAlpha(0.5f);
		itButton.setAlpha(0.5f);
		deButton.setAlpha(0.5f);
		esButton.setAlpha(0.5f);
		brButton.setAlpha(0.5f);
		plButton.setAlpha(0.5f);
		arButton.setAlpha(0.5f);
		ruButton.setAlpha(0.5f);
		spButton.setAlpha(0.5f);

		if (languageCode.equals("en")) {
			enButton.setAlpha(1f);
		} else if (languageCode.equals("fr")) {
			frButton.setAlpha(1f);
		} else if (languageCode.equals("vi")) {
			viButton.setAlpha(1f);
		} else if (languageCode.equals("th")) {
			thButton.setAlpha(1f);
		} else if (languageCode.equals("tr")) {
			trButton.setAlpha(1f);
		} else if (languageCode.equals("it")) {
			itButton.setAlpha(1f);
		} else if (languageCode.equals("de")) {
			deButton.setAlpha(1f);
		} else if (languageCode.equals("es_latam") || languageCode.equals("le")) {
			esButton.setAlpha(1f);
		} else if (languageCode.equals("br")) {
			brButton.setAlpha(1f);
		} else if (languageCode.equals("pl")) {
			plButton.setAlpha(1f);
		} else if (languageCode.equals("ar")) {
			arButton.setAlpha(1f);
		} else if (languageCode.equals("ru")) {
			ruButton.setAlpha(1f);
		} else if (languageCode.equals("sp")) {
			spButton.setAlpha(1f);
		}

	}

	/**
	 * The back sound plays in both cases. Before any language is chosen, back only shows a toast.
	 * Otherwise it disables tracking, opens MenuOptionActivity and finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		SelectGameActivity.playSound(SelectGameActivity.backSound);
		if (!LogoActivity.languageChosen) {
			Toast.makeText(AppHelper.getContext(), getString(R.string.goback),
					Toast.LENGTH_LONG).show();
		} else {
			GameTracking.disableTracking();
			startActivity(new Intent(this, MenuOptionActivity.class));
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 50 on two named device models, 25 otherwise; static, so the value is reset on each
		// onCreate.
		if (Build.MODEL.contains("IdeaTab A2107A-F") || Build.MODEL.contains("E2303"))
			scrollSpeed = 50;
		else scrollSpeed = 25;
		setContentView(R.layout.multi_game_language);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// AppHelper.init runs before the AppHelper reads below and before any locale change made
		// from this screen.
		AppHelper.init(this);
		
		titleText = (TextView) findViewById(R.id.textviewLanguageTitle);
		backText = (TextView) findViewById(R.id.tv_Back);
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/Sansation_Regular.ttf");
		
		if (android.os.Build.VERSION.SDK_INT < 21) {
			if (getSavedLanguage().equals("vi")) {
				face = Typeface.DEFAULT;
			}
		}
		
		titleText.setTypeface(face);
		backText.setTypeface(face);

		backButton = (ImageButton) findViewById(R.id.buttonBack);
		backButton.setPadding(0, 0, 20, 0);
		
		enButton = (ImageButton) findViewById(R.id.ibtn_EN);
		frButton = (ImageButton) findViewById(R.id.ibtn_FR);
		itButton = (ImageButton) findViewById(R.id.ibtn_IT);
		deButton = (ImageButton) findViewById(R.id.ibtn_DE);
		spButton = (ImageButton) findViewById(R.id.ibtn_SP);
		brButton = (ImageButton) findViewById(R.id.ibtn_BR);
		ruButton = (ImageButton) findViewById(R.id.ibtn_RU);
		thButton = (ImageButton) findViewById(R.id.ibtn_TH);
		trButton = (ImageButton) findViewById(R.id.ibtn_TR);
		plButton = (ImageButton) findViewById(R.id.ibtn_PL);
		viButton = (ImageButton) findViewById(R.id.ibtn_VI);
		arButton = (ImageButton) findViewById(R.id.ibtn_AR);
		esButton = (ImageButton) findViewById(R.id.ibtn_ES);

		// The stored language comes first, and the device language is used when the stored value
		// is empty. This seeds what highlightSelectedLanguage marks.
		languageCode = AppHelper.loadString("save_game_language", "", "com.solsatra.android.GAND.GloftGLLO")
				.toLowerCase();
		if (languageCode.equals("")) {
			languageCode = AppHelper.getLanguage();
		}
		highlightSelectedLanguage();
		enButton.setOnTouchListener(new LangEnTouchListener(this));
		frButton.setOnTouchListener(new LangFrTouchListener(this));
		itButton.setOnTouchListener(new LangItTouchListener(this));
		deButton.setOnTouchListener(new LangDeTouchListener(this));
		spButton.setOnTouchListener(new LangSpTouchListener(this));
		brButton.setOnTouchListener(new LangBrTouchListener(this));
		ruButton.setOnTouchListener(new LangRuTouchListener(this));
		trButton.setOnTouchListener(new LangTrTouchListener(this));
		thButton.setOnTouchListener(new LangThTouchListener(this));
		// The ES button gets the Le listener, matching the le code that LogoActivity uses for
		// Spanish outside Spain.
		esButton.setOnTouchListener(new LangLeTouchListener(this));
		arButton.setOnTouchListener(new LangArTouchListener(this));
		viButton.setOnTouchListener(new LangViTouchListener(this));
		plButton.setOnTouchListener(new LangPlTouchListener(this));
		// The back button has both a click listener and a separate touch listener.
		backButton.setOnClickListener(new LanguageBackClickListener(this));
		backButton.setOnTouchListener(new LanguageDownTouchListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameTracking.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		OfflineBanManager checker = OfflineBanManager.getInstance();
		// The ban message is shown only once OfflineBanManager is verified; otherwise it is initialized
		// instead.
		if (checker.verified)
			checker.showBanMessage();
		else
			checker.init();
		GameTracking.onResume();
		// The back controls are hidden while logoShown is still set, and shown once
		// LoadingActivity has cleared it.
		if (LogoActivity.logoShown) {
			backText.setVisibility(android.view.View.GONE);
			backButton.setVisibility(android.view.View.GONE);
		} else {
			backText.setVisibility(android.view.View.VISIBLE);
			backButton.setVisibility(android.view.View.VISIBLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (FocusHelper.adjustFocus(hasFocus)) {
			FocusTracker.applyImmersiveMode(this);
		}
	}
}
