/*
 * Parses the object under offline_store into a price list and an optional promotion, held in one
 * shared instance. load does this once and afterwards refuses to reparse. validate runs the same
 * parsing on any string but reports only success or the bad-store code. Both paths call
 * applyOfflineStore, which replaces the price entries and turns the promotion end date into
 * promotionEndTime.
 */
package com.solsatra.store;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.eve.client.EveService;

public final class OfflineStore {
    private static final int GS_ERR_BAD_OFFLINE_STORE = -2147483622;
    private static final int GS_ERR_PRICE_LIST_NOT_LOADED = -2147483645;
    private static final int GS_SUCCESS = 0;
    private static OfflineStore instance = null;
    private boolean loaded = false;
    private PriceList prices = new PriceList();
    private Promotion promotion = new Promotion();
    /**
     * Milliseconds since the epoch. It is set only when the promotion has a non-empty end date,
     * and set to 0 when that date does not match the expected layout.
     */
    private long promotionEndTime = 0;

    /**
     * Returns the bad-store code for null input, else the price list's result; the promotion is
     * read only when the prices parsed.
     */
    private int applyOfflineStore(JSONObject offlineStoreJson) {
        int aOK = 0;
        
        if(offlineStoreJson == null)
        {
            aOK = GS_ERR_BAD_OFFLINE_STORE;
        }
        else{
            aOK = prices.parsePrices(offlineStoreJson);
            if(aOK == 0){
                // Cleared first so that a promotion without end_date cannot keep an end date from
                // an earlier parse.
                promotion.endDate = "";
                // the promotion is optional, its result does not change the outcome
                promotion.parsePromotion(offlineStoreJson);
                if (promotion.endDate != null && !promotion.endDate.equals("")) {
                    
                    int year = 0;
                    int month = 0;
                    int day = 0;
                    int hours = 0;
                    int minutes = 0;
                    int seconds = 0;
                    int len = 0;
                    long endTime = 0L;
                    // Expects year-month-day hour:minute:secondZ and cuts one field at a time at
                    // the next separator. If a separator is missing, the date is ignored and
                    // promotionEndTime becomes 0. A field that is not a number makes parseInt
                    // throw NumberFormatException, which validate turns into the bad-store code
                    // but load does not catch.
                    String str = promotion.endDate;
                    Calendar calendar = Calendar.getInstance();
                    // The fields are read as GMT, so the result does not depend on the device's
                    // time zone.
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                    len = str.indexOf("-");
                    if (len > 0) {
                        year = Integer.parseInt(str.substring(0, len));
                        
                        str = str.substring(len + 1);
                        len = str.indexOf("-");
                        if (len > 0) {
                            month = Integer.parseInt(str.substring(0, len));
                            str = str.substring(len + 1);
                            len = str.indexOf(" ");
                            if (len > 0) {
                                day = Integer.parseInt(str.substring(0, len));
                                str = str.substring(len + 1);
                                len = str.indexOf(":");
                                if (len > 0) {
                                    hours = Integer.parseInt(str.substring(0, len));
                                    str = str.substring(len + 1);
                                    len = str.indexOf(":");
                                    if (len > 0) {
                                        minutes = Integer.parseInt(str.substring(0, len));
                                        str = str.substring(len + 1);
                                        len = str.indexOf("Z");
                                        if (len > 0) {
                                            seconds = Integer.parseInt(str.substring(0, len));
                                            
                                            calendar.set(Calendar.YEAR, year);
                                            // Calendar months start at 0, so a month field of 1
                                            // becomes Calendar.MONTH 0.
                                            calendar.set(Calendar.MONTH, month - 1);
                                            calendar.set(Calendar.DATE, day);
                                            calendar.set(Calendar.HOUR_OF_DAY, hours);
                                            calendar.set(Calendar.MINUTE, minutes);
                                            calendar.set(Calendar.SECOND, seconds);
                                            endTime = calendar.getTime().getTime();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    promotionEndTime = endTime;
                    
                    if (EveService.getLastSyncTime() <= 0L) {
                        System.currentTimeMillis();
                    }
                    SystemClock.elapsedRealtime();
                }
            }
        }
        
        return aOK;
    }
    
    public static OfflineStore getInstance() {
        if(instance == null)
        {
            instance = new OfflineStore();
        }
        return instance;
    }
    
    /**
     * Parses only until one call succeeds. Once loaded is set, every later call returns
     * GS_ERR_PRICE_LIST_NOT_LOADED without touching the data. Fresh PriceList and Promotion
     * objects are made before parsing, and invalid JSON or a missing offline_store gives the
     * bad-store code.
     */
    public final int load(String aOfflineString) {
        int GS_ErrorCode = 0;
        if(loaded == true)
        {
            GS_ErrorCode = GS_ERR_PRICE_LIST_NOT_LOADED;
        }
        else{
            prices = new PriceList();
            promotion = new Promotion();
            try {
                JSONObject offlineStoreJson = new JSONObject(aOfflineString);
                offlineStoreJson = offlineStoreJson.getJSONObject("offline_store");
                GS_ErrorCode = applyOfflineStore(offlineStoreJson);
                if(GS_ErrorCode == 0)
                {
                    loaded = true;
                }
            } catch(JSONException e) {
                GS_ErrorCode = GS_ERR_BAD_OFFLINE_STORE;
            }
            
        }

        return GS_ErrorCode;
    }
    
    /**
     * Any exception becomes the bad-store code. It parses into the same prices and promotion
     * objects that load filled, so it replaces their data, but it never changes loaded.
     */
    public final int validate(String aOfflineString) {
        int GS_ErrorCode = GS_ERR_BAD_OFFLINE_STORE;
        JSONObject offlineStoreJson;

        try {
            offlineStoreJson = new JSONObject(aOfflineString);
            offlineStoreJson = offlineStoreJson.getJSONObject("offline_store");
            GS_ErrorCode = applyOfflineStore(offlineStoreJson);
            if (GS_ErrorCode == 0) {
                GS_ErrorCode = GS_SUCCESS; 
            } else {
                GS_ErrorCode = GS_ERR_BAD_OFFLINE_STORE;
            }
        } catch (Exception e) {
            GS_ErrorCode = GS_ERR_BAD_OFFLINE_STORE;
        }
        
        return GS_ErrorCode;
    }
    
}
