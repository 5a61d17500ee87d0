/*
 * Tests the update check against a local UpdateServer: each test publishes a GLLO release, points
 * the setting URL-UPDATE at the server, opens the carousel and checks the update dialog. The app's
 * version is 1.1.0, sent in checkUrl, so a latest of 1.2.0 is an update and a minimum of 1.2.0
 * makes it mandatory. AutoUpdate.check answers on its own, so tests poll getStatus before opening
 * the carousel.
 */
package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.game.activity.BuildInfo;

import com.solsatra.standin.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

	private UpdateServer server;
	private String checkUrl;

	@Before
	public void startServer() throws Exception {
		server = UpdateServer.start();
		checkUrl = server.baseUrl + "/update?game=GLLO&v=1.1.0&api=API_NUMBER";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A new start of the app whose setting URL-UPDATE points at the stand-in server. */
	private AppHost device() {
		AppHost host = new AppHost(false, null);
		// getValue is called first so that BuildInfo.values is loaded before URL-UPDATE is
		// overwritten in it.
		BuildInfo.getValue(host.app, "URL-UPDATE");
		BuildInfo.values.setProperty("URL-UPDATE", checkUrl);
		return host;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void anUpdateFoundAtStartIsOfferedAndOpensItsLink() throws Exception {
		// The arguments are game, latest, minimum, download link and Wi-Fi only. Here 1.2.0 with a
		// minimum of 1.0.0 is an optional update.
		server.release("GLLO", "1.2.0", "1.0.0", server.baseUrl + "/download/gllo", false);
		AppHost host = device();
		host.launch();
		SelectGameActivity carousel = host.runUntil(SelectGameActivity.class);
		Dialog dialog = SelectGameActivity.currentDialog;
		assertTrue(dialog.isShowing());
		assertEquals("A new version is available.", text(dialog, R.id.tvAvailableStatus));

		dialog.findViewById(R.id.ibtn_update).performClick();
		host.run(50);
		assertFalse(dialog.isShowing());
		Intent download = host.others.get(host.others.size() - 1);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The link opens with the language appended as ?lg=en.
		assertEquals(server.baseUrl + "/download/gllo?lg=en", download.getDataString());

		// back from the browser, the carousel's buttons work again
		assertTrue(carousel.findViewById(R.id.buttonSetting).isEnabled() && carousel.findViewById(R.id.buttonG).isEnabled());
		// After the update, the carousel's presses work again: Play still reaches the game, which
		// is then finished.
		host.run(700);
		AppHost.tap(carousel.findViewById(R.id.buttonPlay));
		host.run(100);
		assertEquals("com.solsatra.android.GAND.GloftGLLO.MCGvampire.GloftVAMP", host.current().getClass().getName());
		host.current().finish();
		host.run(50);
	}

	@Test
	public void eachStatusShowsItsDialog() throws Exception {
		String link = server.baseUrl + "/download/gllo";
		// latest, minimum, link, Wi-Fi only -> status, mandatory, Wi-Fi notice
		Object[][] cases = {
			{ "1.1.0", "1.0.0", link, false, 0 },
			{ "1.2.0", "1.0.0", link, false, 1 },
			{ "1.2.0", "1.2.0", link, false, 2 },
			{ "1.2.0", "1.2.0", null, false, 3 },
			{ "1.2.0", "1.0.0", link, true, 4 },
			{ "1.2.0", "1.2.0", link, true, 5 },
		};
		for (Object[] c : cases) {
			// Worked case: latest 1.2.0, minimum 1.2.0, a link and no Wi-Fi limit give status 2, a
			// mandatory update, because the minimum is above the app's 1.1.0.
			server.release("GLLO", (String) c[0], (String) c[1], (String) c[2], (Boolean) c[3]);
			int status = (Integer) c[4];
			AppHost host = device();
			AutoUpdate.check(checkUrl);
			// This waits up to 100 × 50 ms for the expected status, and the assertion after it
			// fails if that status never comes.
			for (int i = 0; i < 100 && AutoUpdate.getStatus() != status; i++) {
				Thread.sleep(50);
			}
			assertEquals(status, AutoUpdate.getStatus());
			host.carousel();
			Dialog dialog = SelectGameActivity.currentDialog;
			if (status == 0) {
				// Status 0, where the latest equals the app's version, shows no dialog at all.
				assertNull(dialog);
				continue;
			}
			// Statuses 2, 3 and 5 have a minimum of 1.2.0. Their dialog offers Exit instead of
			// Later and sets updateRequired.
			boolean mandatory = status == 2 || status == 3 || status == 5;
			assertTrue(dialog.isShowing());
			assertEquals("status " + status, mandatory ? "Exit" : "Later", text(dialog, R.id.tv_exit));
			assertEquals(mandatory, SelectGameActivity.updateRequired);
			// Only the Wi-Fi only releases, statuses 4 and 5, show the Wi-Fi notice.
			assertEquals(status >= 4, text(dialog, R.id.tv_ConnectionStatus).equals("The update needs a Wi-Fi connection."));
		}
	}

	@Test
	public void withoutWifiTheUpdateAsksForItsSettingsAndLaterCloses() throws Exception {
		server.release("GLLO", "1.2.0", "1.0.0", server.baseUrl + "/download/gllo", true);
		AppHost host = device();
		AutoUpdate.check(checkUrl);
		for (int i = 0; i < 100 && AutoUpdate.getStatus() != 4; i++) {
			Thread.sleep(50);
		}
		host.carousel();
		Dialog dialog = SelectGameActivity.currentDialog;
		// On this Wi-Fi only release, the settings button stays hidden until Update is pressed,
		// and it then opens the system Wi-Fi settings.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ibtn_setting).getVisibility());
		dialog.findViewById(R.id.ibtn_update).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ibtn_setting).getVisibility());
		dialog.findViewById(R.id.ibtn_setting).performClick();
		host.run(50);
		assertEquals("android.settings.WIFI_SETTINGS", host.others.get(host.others.size() - 1).getAction());

		// Back closes this optional update, unlike the mandatory one in the next test.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse("back closes an optional update", dialog.isShowing());
	}

	@Test
	public void aMandatoryUpdateWithoutLinkOnlyLetsTheUserExit() throws Exception {
		server.release("GLLO", "1.2.0", "1.2.0", null, false);
		AppHost host = device();
		AutoUpdate.check(checkUrl);
		for (int i = 0; i < 100 && AutoUpdate.getStatus() != 3; i++) {
			Thread.sleep(50);
		}
		host.carousel();
		Dialog dialog = SelectGameActivity.currentDialog;
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.run(50);
		// On a mandatory update, back keeps the dialog open and sends a CATEGORY_HOME intent
		// instead.
		assertTrue(dialog.isShowing());
		assertTrue(host.others.get(host.others.size() - 1).hasCategory(Intent.CATEGORY_HOME));

		// Without a link, pressing Update turns the dialog into an exit prompt.
		dialog.findViewById(R.id.ibtn_update).performClick();
		assertEquals("exit the game?", text(dialog, R.id.tvAvailableStatus));
		assertEquals("EXIT", text(dialog, R.id.tv_update));
	}
}
