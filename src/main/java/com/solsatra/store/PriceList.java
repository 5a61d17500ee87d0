/*
 * Rebuilds the list of Price objects from the prices array of the offline store object.
 */
package com.solsatra.store;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PriceList {
    private static final int GS_ERR_EXTRACTING_JSON_VALUES = -2147483646;
    private static final int GS_SUCCESS = 0;
    private Vector prices;

    public PriceList() {
        prices = new Vector();
    }

    /**
     * Clears the list, then returns GS_ERR_EXTRACTING_JSON_VALUES when prices is missing, is not
     * an array or holds a non-object; entries read before such a failure stay in the list. Each
     * entry is added whatever its parsePrice returns, so an invalid price does not fail the list.
     */
    public final int parsePrices(JSONObject pricesJson) {
        JSONArray aPricesMethod = null;
        int GS_ErrorCode = 0;
        
        prices.removeAllElements();
        GS_ErrorCode = !pricesJson.has("prices") ? GS_ERR_EXTRACTING_JSON_VALUES:GS_SUCCESS ;
        
        if(GS_ERR_EXTRACTING_JSON_VALUES != GS_ErrorCode) {
            try {
                aPricesMethod = pricesJson.getJSONArray("prices");
                Price tmp_price = null;
                for(int i=0; i < aPricesMethod.length(); ++i)
                {
                    tmp_price = new Price();
                    tmp_price.parsePrice((JSONObject)aPricesMethod.getJSONObject(i));
                    prices.addElement(tmp_price);
                }
            } catch(JSONException e) {
                GS_ErrorCode = GS_ERR_EXTRACTING_JSON_VALUES;
            }
        } else {
            GS_ErrorCode = GS_ERR_EXTRACTING_JSON_VALUES;
        }
        
        return GS_ErrorCode;
    }
}
