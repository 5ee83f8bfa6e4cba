/*
 * Stand-in for the in-app billing helper's IabResult (Google's Play Billing sample code that
 * Trac kept under com.evnoria.trac.util). Trac's own code, written from how Billing uses it: the
 * outcome of a billing call, success or failure with a message. Only the stand-in IabHelper
 * makes them.
 */
package com.evnoria.trac.util;

public class IabResult {

    private final boolean success;
    private final String message;

    IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    /** The message, which Billing puts in its analytics labels and error alerts. */
    @Override
    public String toString() {
        return message;
    }
}
