package com.solsatra.android.GAND.GloftGLLO;

import app.game.activity.BuildInfo;

import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.eve.client.EveService;
import com.solsatra.eve.client.Listener;
import com.solsatra.eve.client.Response;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The server config (the user config of the back end, EveService) and the ban state. It listens
 * to EveService: once the service is initialised, the config is read.
 */
public final class ConfigState implements Listener {

	/** Never null: "" when there is no ban message. */
	public static String banMessage = "";
	public static boolean banEnabled, bannedFromPermission;
	public static boolean onlineBan, offlineBan, banShown, offlineBanShown;
	/** Selects the alternate notification id of the update events. */
	public static boolean isAlternate;
	public static boolean hasCustomUpdateText;
	public static String customUpdateText;
	/** Whether the config comes from a back end: the setting URL-EVE names one. */
	private static boolean serverConfig;

	/**
	 * Starts without ban and, with a back end, loads the server config. The back end authorises
	 * this device by its id.
	 */
	static void initialize() {
		banMessage = "";
		banEnabled = false;
		onlineBan = false;
		offlineBan = false;
		banShown = false;
		offlineBanShown = false;
		serverConfig = !AppHelper.getAppProperty("URL-EVE").equals("");
		if (serverConfig) {
			// The back end knows the app by its client id (vendor:game:platform:build): the codes
			// that Start sets, the variant's as the vendor's, and the app's version.
			EveService.setClientVendor(AppFlags.gameVariantCode);
			EveService.setClientGame(AppFlags.gameCode);
			EveService.setClientPlatform(AppFlags.platformCode);
			EveService.setClientBuild(BuildInfo.versionName);
			EveService.setAuthKey(EveService.createDeviceId(false, false), false);
			EveService.setListener(new ConfigState());
			reloadConfig();
		}
	}

	/**
	 * Reads the user config from the back end, if it can be reached, into AppHelper's cached values.
	 * While EveService is not initialised it starts its initialisation instead (the service URLs and
	 * an access token, on its own thread), and reads the config when that has succeeded.
	 */
	static void reloadConfig() {
		if (!EveService.isInitialized()) {
			EveService.init();
			return;
		}
		Response response = EveService.getConfig(null, null);
		if (response == null || response.body == null) {
			return;
		}
		try {
			JSONObject config = new JSONObject(response.body);
			Iterator<String> keys = config.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				AppHelper.cachedValues.put(key, config.getString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static boolean isServerConfig() {
		return serverConfig;
	}

	/** Event 3: EveService is initialised. */
	public void onResult(int event, String body, int status, String error) {
		if (event == 3) {
			reloadConfig();
		}
	}
}
