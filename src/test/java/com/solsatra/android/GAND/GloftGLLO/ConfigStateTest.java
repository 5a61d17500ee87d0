package com.solsatra.android.GAND.GloftGLLO;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.eve.client.EveService;
import com.solsatra.standin.StandInServer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.game.activity.BuildInfo;

@RunWith(RobolectricTestRunner.class)
public class ConfigStateTest {

	/** Each request names the app by the client id made of Start's codes and the app's version. */
	@Test
	public void theBackEndKnowsTheAppByTheClientIdFromStartsFlags() throws Exception {
		AppHost host = new AppHost(false, null);
		Field initialized = EveService.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.setBoolean(null, false);
		StandInServer server = StandInServer.start();
		try {
			BuildInfo.getValue(host.app, "URL-EVE");
			BuildInfo.values.setProperty("URL-EVE", server.baseUrl);
			host.launch();
			host.runUntil(SelectGameActivity.class);
			for (int i = 0; i < 100 && !EveService.isInitialized(); i++) {
				Thread.sleep(100);
			}
			assertTrue(server.requests.toString(), server.requests.contains("GET /config/FVGL:GLLO:GAND:1.1.0"));
		} finally {
			server.stop();
			BuildInfo.values = null;
			AppHelper.cachedValues.clear();
			ConfigState.initialize();
		}
	}

	/**
	 * The back end is down when the logo starts it; when the carousel shows, it fetches the
	 * datacenters and initialises it again: the service lookup, the device's authorisation, then
	 * the user config.
	 */
	@Test
	public void carouselInitialisesABackEndThatWasDownAtStart() throws Exception {
		AppHost host = new AppHost(false, null);
		// a new process: the service not initialised
		Field initialized = EveService.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.setBoolean(null, false);
		StandInServer down = StandInServer.start();
		down.stop();
		StandInServer server = StandInServer.start();
		try {
			AppHelper.init(Robolectric.buildActivity(Activity.class).get());
			BuildInfo.getValue(AppHelper.getContext(), "URL-EVE");
			BuildInfo.values.setProperty("URL-EVE", down.baseUrl);
			ConfigState.initialize();
			assertTrue(ConfigState.isServerConfig());
			Thread.sleep(500);
			assertTrue(!EveService.isInitialized());

			BuildInfo.values.setProperty("URL-EVE", server.baseUrl);
			host.carousel();
			for (int i = 0; i < 100 && !AppHelper.cachedValues.containsKey("devices"); i++) {
				Thread.sleep(100);
			}
			assertTrue(server.requests.get(0).endsWith("/datacenters"));
			assertTrue(server.requests.contains("POST /svc/auth/authorize"));
			assertTrue(EveService.isInitialized());
			assertTrue(AppHelper.cachedValues.containsKey("devices"));
		} finally {
			server.stop();
			BuildInfo.values = null;
			AppHelper.cachedValues.clear();
			ConfigState.initialize();
		}
	}
}
