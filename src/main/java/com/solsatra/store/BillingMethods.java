package com.solsatra.store;

import java.util.Vector;

/** The billing methods of one catalogue price, each a BillingMethod. */
final class BillingMethods {
    Vector methods = new Vector();
}
