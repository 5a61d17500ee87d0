/*
 * Feeds JSON price entries to the store parsers. A full catalogue loads with result 0, while
 * entries missing a required part give INVALID.
 */
package com.solsatra.store;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceListTest {
    private static final int INVALID = -2147483646;

    /**
     * The test entry sells coins by SMS, with a price, a replaced price and a promotion end date.
     * The tests copy it and remove parts from it.
     */
    private static final String PRICE = "{\"item\":\"coins\",\"quantity\":100,\"replaced_quantity\":null,"
            + "\"category\":[\"currency\"],\"billing_methods\":[{\"type\":\"sms\",\"name\":\"SMS\","
            + "\"price\":[{\"currency\":\"eur\",\"amount\":1}],\"replaced_price\":[{\"currency\":\"eur\",\"amount\":2}]}],"
            + "\"promotion\":{\"end_date\":\"2013-05-01 12:30:00Z\"},\"hidden\":false}";

    @Test
    public void catalogueLoads() throws Exception {
        assertEquals(0, new OfflineStore().load("{\"offline_store\":{\"prices\":[" + PRICE + "," + PRICE + "],"
                + "\"promotion\":{\"end_date\":\"2013-05-01 12:30:00Z\",\"description\":\"spring\"}}}"));
    }

    @Test
    public void badEntriesAreRejected() throws Exception {
        assertEquals(INVALID, new PriceList().parsePrices(new JSONObject("{\"items\":[]}")));
        JSONObject noPrice = new JSONObject(PRICE);
        noPrice.getJSONArray("billing_methods").getJSONObject(0).remove("price");
        assertEquals(INVALID, new Price().parsePrice(noPrice));
        JSONObject noQuantity = new JSONObject(PRICE);
        // replaced_quantity is null in PRICE, yet the catalogue still loads; removing the key
        // makes the entry invalid, so the key must be present even when its value is null.
        noQuantity.remove("replaced_quantity");
        assertEquals(INVALID, new Price().parsePrice(noQuantity));
    }
}
