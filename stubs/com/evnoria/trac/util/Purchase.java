/*
 * Stand-in for the in-app billing helper's Purchase (Google's Play Billing sample code that Trac
 * kept under com.evnoria.trac.util). Trac's own code, written from how Billing uses it: the
 * type Billing's callbacks name. The stand-in never reports a purchase, so none is ever made
 * (the constructor is private and unused).
 */
package com.evnoria.trac.util;

public final class Purchase {

    private Purchase() {
    }

    public String getSku() {
        return null;
    }

    public String getDeveloperPayload() {
        return null;
    }
}
