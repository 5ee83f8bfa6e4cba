package com.evnoria.trac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoria.trac.util.IabHelper;
import com.evnoria.trac.util.IabResult;
import com.evnoria.trac.util.Inventory;
import com.evnoria.trac.util.Purchase;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class Billing extends Activity
 {

	// Debug tag, for logging
    static final String TAG = "Trac";

    // SKUs for our products: The Annual Subscription
    static final String SKU_PREMIUM_SUB = "trac.yearly";

    // SKUs for our products: The second subscription
    static final String SKU_PREMIUM_SUB2 = "trac.premium";
    
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
    EasyTracker easyTracker;
	
    // The helper object
    IabHelper mHelper;
    
    // Preferences
    SharedPreferences prefs;

    // Does the user have the premium upgrade?
    boolean mSubscribedToPremium = false;
    
    // Intent
    Intent i = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing);
        
        prefs = getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);
        easyTracker = EasyTracker.getInstance(this);
        
    	Typeface.createFromAsset(this.getAssets(), "fonts/disco.ttf");
    	Typeface tf2 = Typeface.createFromAsset(this.getAssets(), "fonts/strokeRegular.otf");
    	TextView tv = (TextView) findViewById(R.id.waitText);
    	tv.setTypeface(tf2);
    	TextView tv1 = (TextView) findViewById(R.id.welcome);
    	tv1.setTypeface(tf2);
    	
    	Button subscribeButton = (Button) findViewById(R.id.subscribeButton);
    	subscribeButton.setTypeface(tf2);
        
        // Public key used to verify purchase signatures
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                	easyTracker.send(MapBuilder.createEvent("Setup", "Subscription", "Billing setup: " + result, null).build() );
                    complain("Sorry, we couldn't access Google Play to determine your subscription status. Please check your internet connection");
                    return;
                }
                else {
                	easyTracker.send(MapBuilder.createEvent("Setup", "Subscription", "Billing setup: success", null).build() );
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Checking purchase history");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }
   
    @Override
	public void onStart() 
    {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	public void onStop() 
	{
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}

	public void onInfiniteGasButtonClicked(View arg0)
    {
        if (!mHelper.subscriptionsSupported()) 
        {
        	easyTracker.send(MapBuilder.createEvent("Setup", "Subscription", "Billing error - not supported", null).build() );
            complain("Subscriptions not supported on your device yet. Sorry!");
            return;
        }
        else
        {
	         easyTracker.send(MapBuilder.createEvent("Setup", "Subsciption", "Start Billing Process", null).build() );
	         String payload = "";
	    	 // lastly, launch the purchase flow
	         setWaitScreen(true);
	         Log.d(TAG, "Launching purchase flow for subscription.");
	
	         mHelper.launchPurchaseFlow(this, SKU_PREMIUM_SUB, "subs", 
	                 RC_REQUEST, mPurchaseFinishedListener, payload);
        }
        	 
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    // Listener that's called when we finish querying the items and subscription we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Purchase history check finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
            	easyTracker.send(MapBuilder.createEvent("Setup", "Subscription", "Billing error - check: " + result, null).build() );
                complain("Sorry, we couldn't access Google Play to determine your subscription status. Please check your internet connection");
                return;
            }
            else
            {
            	Log.d(TAG, "Purchase history check was successful.");	
            	
            	// Do we have the premium upgrade?
                Purchase premiumSubscription = inventory.getPurchase(SKU_PREMIUM_SUB);
                Purchase premiumSubscription2 = inventory.getPurchase(SKU_PREMIUM_SUB2);
                boolean premiumMonthly = (premiumSubscription != null && verifyDeveloperPayload(premiumSubscription));
                boolean premiumYearly = (premiumSubscription2 != null && verifyDeveloperPayload(premiumSubscription2));
                if (premiumMonthly || premiumYearly)
                	mSubscribedToPremium = true;
                else
                	mSubscribedToPremium = false;
                Log.d(TAG, "User " + (mSubscribedToPremium ? "HAS" : "DOES NOT HAVE")
                        + " PREMIUM subscription.");
                
                // Store user's premium status in preferences
                SharedPreferences prefs = getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);
            	
            	// Define Intent i
                i = new Intent("com.evnoria.trac.MainMenu");

                // Is the purchase active?
            	SharedPreferences.Editor spe = prefs.edit();
            	if ( mSubscribedToPremium ) {
                // Yes, premium active subscription
                
            		// Save to preferences
                	spe.putBoolean("premium", true);
                	spe.commit();
                	
            		// Show a notification
            		Toast.makeText(getApplicationContext(), "Premium Subscription Purchased", Toast.LENGTH_SHORT).show();
                	
                	// Open up the AddRecord activity
            		Log.d(TAG, "Subscribed to premium after all - send to AddRecord.");  		

                	i = new Intent(getApplicationContext(), AddRecord.class);
                	startActivity(i);
                	finish();
            	} else {
            		spe.putBoolean("premium", false);
            		spe.commit();
            	}
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
            	easyTracker.send(MapBuilder.createEvent("Setup", "Subscription", "Billing error - purchasing: " + result, null).build() );
                complain("Error purchasing: " + result);
                setWaitScreen(false);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
            	easyTracker.send(MapBuilder.createEvent("Setup", "Subscription", "Billing error - verification: " + result, null).build() );
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }

            Log.d(TAG, "Purchase successful.");
            
            // get funnel event for time to subscribe.
    		long currentDate_unix = prefs.getLong("setupDate", System.currentTimeMillis() / 1000);
    		long subscribeDate_unix = System.currentTimeMillis() / 1000;
    		int dayDiff = Functions.getDaysSinceUNIX(currentDate_unix);
            easyTracker.send(MapBuilder.createEvent("Setup", "Subscription", "Subscribed!", null).build() );
            easyTracker.send(MapBuilder.createEvent("Setup", "DaysToSubscription", dayDiff + "", null).build() );
            
            if (purchase.getSku().equals(SKU_PREMIUM_SUB)) 
            {
                // bought the premium yearly upgrade! 
                Log.d(TAG, "Premium subscription purchased.");
                alert("Purchase successful...welcome to Trac!");
                mSubscribedToPremium = true;
    			
    			SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
            	spe.putBoolean("premium", true);
            	spe.commit();

            	// Define Intent i
            	i = new Intent(getApplicationContext(), AddRecord.class);
            	startActivity(i);
            	
            	// End Billing activity
            	finish();
                
            }
        }
    };

    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        // The developer payload is not checked; every purchase is accepted.
        return true;
    }
    
    @Override
    public void onDestroy() 
    {
        super.onDestroy();

        Log.d(TAG, "Destroying helper.");
        if (mHelper != null)
        {
        	mHelper.dispose();
        	mHelper = null;
        }
    }

    void setWaitScreen(boolean set) {
        findViewById(R.id.screen_main).setVisibility(set ? View.GONE : View.VISIBLE);
        findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
    }

    void complain(String message) {
        Log.e(TAG, "**** Trac Error: " + message);
        alert("Error: " + message);
             	
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}
 }
