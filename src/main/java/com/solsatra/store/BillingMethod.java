package com.solsatra.store;

import java.util.Vector;

import org.json.JSONObject;

/** One "billing_methods" entry of a catalogue price: its price and replaced_price lists. */
final class BillingMethod {
    boolean valid = true;
    final Prices prices = new Prices();
    final Prices replacedPrices = new Prices();

    /** A type, name or price is missing. */
    void markInvalid() {
        valid = false;
    }

    /** The price objects of one list, in catalogue order. */
    static final class Prices {
        Vector entries = new Vector();

        void addPrices(JSONObject[] list) {
            for (int i = 0; i < list.length; i++) {
                entries.addElement(list[i]);
            }
        }
    }
}
