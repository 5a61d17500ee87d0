package com.solsatra.android.GAND.GloftGLLO;

import com.solsatra.android.wrapper.AppHelper;
import com.solsatra.eve.client.EveService;
import com.solsatra.eve.client.Response;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The server config (the user config of the back end, EveService) and the ban state.
 */
public final class ConfigState {

	/** Never null: "" when there is no ban message. */
	public static String banMessage = "";
	public static boolean banEnabled, bannedFromPermission;
	public static boolean onlineBan, offlineBan, banShown, offlineBanShown;
	/** Selects the alternate notification id of the update events. */
	public static boolean isAlternate;
	public static boolean hasCustomUpdateText;
	public static String customUpdateText;
	private static boolean serverConfig;

	/**
	 * Starts without ban and loads the server config.
	 */
	static void initialize() {
		banMessage = "";
		banEnabled = false;
		onlineBan = false;
		offlineBan = false;
		banShown = false;
		offlineBanShown = false;
		reloadConfig();
	}

	/**
	 * Reads the user config from the back end, if it can be reached, into AppHelper's cached values.
	 */
	static void reloadConfig() {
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
			serverConfig = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static boolean isServerConfig() {
		return serverConfig;
	}
}
