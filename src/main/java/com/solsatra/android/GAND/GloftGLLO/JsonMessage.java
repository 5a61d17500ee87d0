package com.solsatra.android.GAND.GloftGLLO;

import org.json.JSONObject;

/**
 * One event of a JsonEventBatch.
 */
final class JsonMessage {

	JSONObject json = new JSONObject();
}
