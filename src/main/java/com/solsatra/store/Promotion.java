/*
 * Reads the promotion object's end_date into endDate and checks that a description is also
 * present.
 */
package com.solsatra.store;

import org.json.JSONException;
import org.json.JSONObject;

public final class Promotion {
    private static final int GS_ERR_EXTRACTING_JSON_VALUES = -2147479542;
    private static final int GS_ERR_INVALID_JSON = -2147483646;
    String endDate;

    /**
     * Returns GS_ERR_EXTRACTING_JSON_VALUES when there is no promotion, leaving endDate untouched,
     * and GS_ERR_INVALID_JSON when end_date or description is missing. A missing description still
     * keeps an end date already read.
     */
    public final int parsePromotion(JSONObject aPriceJson) {
        JSONObject tempJson = null;
        int GS_ErrorCode = 0;

        if (!aPriceJson.has("promotion")) {
            GS_ErrorCode = GS_ERR_EXTRACTING_JSON_VALUES;
        } else {
            try {
                tempJson = aPriceJson.getJSONObject("promotion");
                if (tempJson.has("end_date")){
                    endDate = (tempJson.getString("end_date"));
                } else {
                    GS_ErrorCode = GS_ERR_INVALID_JSON;
                }
                if(tempJson.has("description")) {
                    tempJson.getString("description");
                } else {
                    GS_ErrorCode = GS_ERR_INVALID_JSON;
                }
            } catch (JSONException e) {
                GS_ErrorCode = GS_ERR_INVALID_JSON;
            }
        }
        
        return GS_ErrorCode;
    }
}
