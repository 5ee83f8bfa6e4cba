/*
 * Stand-in for the in-app billing helper's Inventory (Google's Play Billing sample code that
 * Trac kept under com.evnoria.trac.util). Trac's own code, written from how Billing uses it: the
 * stand-in answers "unpaid", so the inventory never holds a purchase.
 */
package com.evnoria.trac.util;

public class Inventory {

    Inventory() {
    }

    /** Always null: no product is ever owned. */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
