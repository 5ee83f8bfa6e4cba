/*
 * Stand-in for the in-app billing helper IabHelper (Google's Play Billing sample code that Trac
 * kept under com.evnoria.trac.util; not part of this source). Trac's own code, written from how
 * Billing calls it. Billing is not rebuilt, so this helper always answers "unpaid": setup
 * succeeds, the inventory holds no purchase, and a purchase flow fails with "billing is
 * unavailable". It never reports a purchase. Callbacks run at once, on the caller's thread.
 */
package com.evnoria.trac.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {

    private static final String TAG = "IabHelper";
    static final String UNAVAILABLE =
            "Billing is unavailable: in-app purchases cannot be made in this version of Trac";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private boolean debugLogging;

    /** The context and key are not used: nothing is verified or bought. */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /** Calls back at once with a successful result. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        debug("startSetup");
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(true, "Setup successful (billing stand-in)"));
        }
    }

    /** Calls back at once with success and an inventory that holds no purchase. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        debug("queryInventoryAsync");
        if (listener != null) {
            listener.onQueryInventoryFinished(
                    new IabResult(true, "Inventory refresh successful (no purchases)"), new Inventory());
        }
    }

    /**
     * True, so that Billing goes on to launchPurchaseFlow, which then fails with the
     * "billing is unavailable" result Billing shows in its error alert.
     */
    public boolean subscriptionsSupported() {
        return true;
    }

    /** Calls back at once with a failed result and no purchase. */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        Log.w(TAG, "launchPurchaseFlow(" + sku + ", " + itemType + "): " + UNAVAILABLE);
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(false, UNAVAILABLE), null);
        }
    }

    /** No purchase flow is ever started, so no activity result is ever the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        debug("dispose");
    }

    private void debug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
