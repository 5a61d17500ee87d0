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

	private static void set(Class<?> type, String name, boolean value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.setBoolean(null, value);
	}

	/** The logo's start-up: the back end locates its services, authorises the device, then the user config is read. */
	@Test
	public void startUpReadsTheUserConfigFromTheBackEnd() throws Exception {
		StandInServer server = StandInServer.start();
		// a new process: no service initialised, no config read
		set(EveService.class, "initialized", false);
		set(ConfigState.class, "serverConfig", false);
		try {
			AppHelper.init(Robolectric.buildActivity(Activity.class).get());
			BuildInfo.getValue(AppHelper.getContext(), "URL-EVE");
			BuildInfo.values.setProperty("URL-EVE", server.baseUrl);
			ConfigState.initialize();
			for (int i = 0; i < 100 && !ConfigState.isServerConfig(); i++) {
				Thread.sleep(100);
			}
			assertTrue(EveService.isInitialized());
			assertTrue(ConfigState.isServerConfig());
			assertTrue(AppHelper.cachedValues.containsKey("devices"));
		} finally {
			server.stop();
			BuildInfo.values = null;
			AppHelper.cachedValues.clear();
			set(ConfigState.class, "serverConfig", false);
		}
	}
}
