/*
 * Checks one entry of the offline store's prices array and keeps its categories and billing
 * methods. Fields such as item, quantity, replaced_quantity, promotion and hidden are only read to
 * test that they exist with the right type; their values are not stored. A failing check returns
 * GS_ERR_INVALID_JSON, otherwise the result is 0.
 */
package com.solsatra.store;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Price {
    private static final int GS_ERR_INVALID_JSON = -2147483646;
    private Vector categories;
    private int categoryCount;
    private BillingMethods billing;

    public Price() {
        categories = new Vector();
        billing = new BillingMethods();
        Codec.encodeInt(-1);
    }

    public final int parsePrice(JSONObject priceJson) {
        JSONObject tempJson = null;
        
        try {
            priceJson.getString("item");
            Codec.encodeInt(priceJson.getInt("quantity"));
        }
        catch (JSONException e) {
            return GS_ERR_INVALID_JSON;
        }
        
        // replaced_quantity must be present: get throws on a missing key and the catch returns the
        // error, while an explicit null is accepted.
        try {
            if (priceJson.get("replaced_quantity") != JSONObject.NULL) {
                Codec.encodeInt(priceJson.getInt("replaced_quantity"));
            }
        }
        catch (Exception e) {
            return GS_ERR_INVALID_JSON;
        }
        
        // Categories are optional and are appended to the list, so a bad or missing array is
        // ignored.
        try {
            JSONArray tmp_array = priceJson.getJSONArray("category");
            categoryCount = tmp_array.length();
            for(int i = 0; i < categoryCount; ++i) {
                categories.addElement(tmp_array.getString(i));
            }
        } catch (JSONException e) {
        }
        
        // Each entry becomes a BillingMethod, added after its fields are read. A missing type,
        // name or price makes get throw, as does a missing replaced_price once prices were added;
        // the catch ends the loop and keeps the methods added before that entry.
        if (priceJson.has("billing_methods")) {
            try {
                JSONArray aBilling_methods_list = priceJson.getJSONArray("billing_methods");
                JSONObject[] billingList = new JSONObject[aBilling_methods_list.length()];
                for(int i = 0; i < aBilling_methods_list.length(); ++i)
                {
                    billingList[i] = aBilling_methods_list.getJSONObject(i);
                }
                
                BillingMethods billingMethods = billing;
                billingMethods.methods.removeAllElements();
                for(int i3 = 0; i3 < billingList.length; i3++) {
                    BillingMethod tempBilling = new BillingMethod();
                    tempJson = billingList[i3];
                    if (tempJson.get("type") == null) {
                        tempBilling.markInvalid();
                    }
                    if (tempJson.get("name") == null) {
                        tempBilling.markInvalid();
                    }
                    Object price = tempJson.get("price");
                    if (price != null) {
                        // Only an array of objects is taken as prices. A price of another type
                        // adds nothing, so replaced_price is not read for that method.
                        if(price instanceof JSONArray)
                        {
                            JSONArray aBilling_price = (JSONArray)price;
                            JSONObject[] billingPriceList = new JSONObject[aBilling_price.length()];
                            
                            for(int i = 0; i < billingPriceList.length; ++i)
                            {
                                billingPriceList[i] = aBilling_price.getJSONObject(i);
                            }

                            tempBilling.prices.addPrices(billingPriceList);
                        }
                    }
                    else
                    {
                        tempBilling.markInvalid();
                    }
                    
                    if(tempBilling.prices.entries.size() > 0)
                    {
                        Object replacedPrice = tempJson.get("replaced_price");
                        if (replacedPrice != null && (replacedPrice instanceof JSONArray)) {
                            JSONArray aBilling_price = (JSONArray)replacedPrice;
                            JSONObject[] billingPriceList = new JSONObject[aBilling_price.length()];
                            
                            for(int i = 0; i < billingPriceList.length; ++i)
                            {
                                billingPriceList[i] = aBilling_price.getJSONObject(i);
                            }

                            tempBilling.replacedPrices.addPrices(billingPriceList);
                        }
                    }
                    
                    billingMethods.methods.addElement(tempBilling);
                }
            } catch (JSONException e) {
            }

            // If billing_methods is present but no method was collected, for example an empty
            // array or a first entry without type, the whole price fails.
            if(billing.methods.size() <= 0)
            {
                return GS_ERR_INVALID_JSON;
            }
        }
        
        // A promotion, when present, must be an object with end_date; hidden, when present, must
        // be a boolean.
        if (priceJson.has("promotion")) {
            try {
                tempJson = priceJson.getJSONObject("promotion");
                tempJson.getString("end_date");
            } catch (JSONException e) {
                return GS_ERR_INVALID_JSON;
            }
        }
        
        if (priceJson.has("hidden")) {
            try {
                priceJson.getBoolean("hidden");
            } catch (JSONException e) {
                return GS_ERR_INVALID_JSON;
            }
        }
        
        return 0;
    }
}
