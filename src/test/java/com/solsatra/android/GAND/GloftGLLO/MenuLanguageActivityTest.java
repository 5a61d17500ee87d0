/*
 * Follows language choice across the app's screens through AppHost. The first test accepts the
 * carousel's dialog and opens settings and then languages. It leaves once with back and opens them
 * again, then taps French, which must be saved, set as the default Locale and marked. It then
 * passes through loading to a carousel showing French text. The second test starts from the logo
 * with Japanese as the default, which must open the language screen, where back does not leave and
 * Turkish is chosen.
 */
package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuLanguageActivityTest {

	private final AppHost host = new AppHost(false, null);

	@Test
	public void aLanguageButtonSavesAppliesAndMarksItThenLoadsTheCarousel() throws Exception {
		SelectGameActivity carousel = host.carousel();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_Accept).performClick();
		// Waiting 700 before each click keeps taps apart, since a second tap within 600 ms is
		// ignored.
		host.run(700);
		carousel.findViewById(R.id.buttonSetting).performClick();
		MenuOptionActivity settings = host.runUntil(MenuOptionActivity.class);
		host.run(700);
		settings.findViewById(R.id.ibtn_language).performClick();
		MenuLanguageActivity languages = host.runUntil(MenuLanguageActivity.class);

		host.back();
		settings = host.runUntil(MenuOptionActivity.class);
		host.run(700);
		settings.findViewById(R.id.ibtn_language).performClick();
		languages = host.runUntil(MenuLanguageActivity.class);

		AppHost.tap(languages.findViewById(R.id.ibtn_FR));
		assertEquals("fr", MenuLanguageActivity.getSavedLanguage());
		assertEquals("fr", Locale.getDefault().getLanguage());
		// The chosen button is drawn at full alpha and the others at 0.5.
		assertEquals(1f, languages.findViewById(R.id.ibtn_FR).getAlpha(), 0);
		assertEquals(0.5f, languages.findViewById(R.id.ibtn_EN).getAlpha(), 0);
		// Choosing a language goes on through LoadingActivity to a new carousel, whose play label
		// is then in French.
		host.runUntil(LoadingActivity.class);
		carousel = host.runUntil(SelectGameActivity.class);
		host.run(100);
		assertEquals("JOUER", ((TextView) carousel.findViewById(R.id.tv_play)).getText().toString());
	}

	@Test
	public void aFirstRunInALanguageTheAppLacksAsksForOne() throws Exception {
		Locale.setDefault(new Locale("ja", "JP"));
		host.start(new Intent(host.app, LogoActivity.class));
		MenuLanguageActivity languages = host.runUntil(MenuLanguageActivity.class);
		host.back();
		// Back on this first-run screen keeps the same activity in front instead of leaving it.
		assertTrue("back only shows a hint", host.current() == languages);

		AppHost.tap(languages.findViewById(R.id.ibtn_TR));
		LoadingActivity loading = host.runUntil(LoadingActivity.class);
		host.run(1000);
		// Once Turkish is chosen, the loading screen already shows its text in that language,
		// followed by a percentage.
		assertTrue(loading.loadingText.getText().toString(), loading.loadingText.getText().toString().matches("Yükleniyor %\\d+"));
		host.runUntil(SelectGameActivity.class);
		assertEquals("tr", MenuLanguageActivity.getSavedLanguage());
	}
}
