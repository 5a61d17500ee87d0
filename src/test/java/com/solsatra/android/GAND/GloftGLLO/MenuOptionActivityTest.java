/*
 * Tests the settings screen and the sound screen through AppHost. The toggles must change their
 * labels and persist, so that a fresh AppHost reads them back on its next start. With no vibrator,
 * the vibration button is disabled and greyed. The dialog's three links and the three settings
 * buttons open browser intents, collected in host.others, that carry the chosen language. A second
 * tap within 600 ms is ignored.
 */
package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsatra.android.wrapper.AppHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuOptionActivityTest {

	private final AppHost host = new AppHost(false, null);

	private static String text(MenuOptionActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void soundAndVibrationTogglesAreSavedAndReadBackOnTheNextStart() throws Exception {
		MenuOptionActivity settings = host.settings();
		assertEquals("Sound: ON", text(settings, R.id.tv_sound));
		settings.findViewById(R.id.ibtn_sound).performClick();
		settings.findViewById(R.id.ibtn_vibration).performClick();
		// One click on each button flips it, so both labels read OFF.
		assertEquals("Sound: OFF", text(settings, R.id.tv_sound));
		assertEquals("Vibration: OFF", text(settings, R.id.tv_vibration));

		host.back();
		SelectGameActivity carousel = host.runUntil(SelectGameActivity.class);
		assertTrue(settings.isFinishing());
		carousel.finish();
		host.run(50);
		// A new AppHost starts the app again, and the saved settings it reads at start turn sound
		// and vibration off.
		new AppHost(false, null).carousel();
		assertFalse(SelectGameActivity.soundEnabled);
		assertFalse(AppHelper.vibrationEnabled);
	}

	@Test
	public void withoutVibratorVibrationIsOffAndGreyed() throws Exception {
		// The vibrator is reported absent before the settings screen opens, so the screen sees the
		// lack when it is built.
		shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
		MenuOptionActivity settings = host.settings();
		ImageButton vibration = (ImageButton) settings.findViewById(R.id.ibtn_vibration);
		assertFalse(vibration.isEnabled());
		// The greyed button shows the btn_white_down drawable, compared by constant state.
		assertSame(settings.getResources().getDrawable(R.drawable.btn_white_down).getConstantState(), vibration.getDrawable().getConstantState());
		assertEquals("Vibration: OFF", text(settings, R.id.tv_vibration));
	}

	@Test
	public void linksOpenTheBrowserInTheChosenLanguage() throws Exception {
		SelectGameActivity carousel = host.carousel();
		for (int link : new int[] { R.id.tvPP, R.id.tvTOU, R.id.tvUELA }) {
			ShadowDialog.getLatestDialog().findViewById(link).performClick();
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_Accept).performClick();
		host.run(700);
		carousel.findViewById(R.id.buttonSetting).performClick();
		MenuOptionActivity settings = host.runUntil(MenuOptionActivity.class);
		for (int button : new int[] { R.id.ibtn_cc, R.id.ibtn_pp, R.id.ibtn_TermOfUse }) {
			// Waiting 700 before each click puts every tap past the 600 ms window in which a
			// second tap is ignored.
			host.run(700);
			settings.findViewById(button).performClick();
		}
		host.run(50);

		List<String> urls = new ArrayList<String>();
		for (Intent intent : host.others) {
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			urls.add(intent.getDataString());
		}
		// Three dialog links and three settings buttons make six view intents. The settings' first
		// two buttons open the same addresses as the first two dialog links, and each address
		// carries lg=en.
		assertEquals(6, urls.size());
		assertTrue(urls.get(0), urls.get(0).startsWith("https://legal.example/?page=privacy&lg=en"));
		assertTrue(urls.get(2), urls.get(2).startsWith("https://legal.example/?page=eula&lg=en"));
		assertEquals("https://support.example/?ctx=SUPPORT&game=GLLO&lg=en", urls.get(3));
		assertEquals(urls.get(0), urls.get(4));
		assertEquals(urls.get(1), urls.get(5));
	}

	@Test
	public void aSecondTapWithin600msIsIgnored() throws Exception {
		MenuOptionActivity settings = host.settings();
		settings.findViewById(R.id.ibtn_about).performClick();
		// The help click comes right after the about click, so it falls inside the 600 ms window
		// and opens nothing.
		settings.findViewById(R.id.ibtn_help).performClick();
		host.run(50);
		assertTrue(host.current() instanceof MenuAboutActivity);
		// host.opened lists every activity started, so help being absent proves that the second
		// tap was dropped and not merely hidden.
		for (android.app.Activity opened : host.opened) {
			assertFalse(opened instanceof MenuHelpActivity);
		}
	}

	@Test
	public void theSoundScreenSwitchSavesAndAppliesSound() throws Exception {
		host.carousel();
		// The sound screen is started directly once the carousel is up, and its switch starts
		// checked because sound starts on.
		MenuSoundActivity screen = (MenuSoundActivity) host.start(new Intent(host.app, MenuSoundActivity.class));
		android.widget.Switch sound = (android.widget.Switch) screen.findViewById(R.id.switchSound);
		assertTrue(sound.isChecked());
		sound.performClick();
		assertFalse(SelectGameActivity.soundEnabled);
		// Each flip is stored at once as the string off or on under save_game_sound, and is
		// applied to SelectGameActivity.soundEnabled.
		assertEquals("off", AppHelper.loadString("save_game_sound", "", host.app.getPackageName()));
		sound.performClick();
		assertTrue(SelectGameActivity.soundEnabled);
		assertEquals("on", AppHelper.loadString("save_game_sound", "", host.app.getPackageName()));
	}
}
