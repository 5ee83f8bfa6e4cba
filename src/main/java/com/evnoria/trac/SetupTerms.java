/*
 * Shows the terms step of setup. It greets the user by the firstname that SetupDetails saved and
 * opens the terms page in a viewer through ACTION_VIEW. On submit it records the setup time and
 * moves on to MainMenu. It reads and writes the same com.evnoria.trac preferences file as the
 * details screen, and onStart and onStop report its visibility to EasyTracker.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class SetupTerms extends Activity {
	SharedPreferences prefs;
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		 setContentView(R.layout.setupterms);
/* 		Get the SharedPreferences object for this app */
		 prefs = this.getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);
		 
/*		 Set fonts now, including the top lozenge */
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");

		 TextView tv = (TextView) findViewById(R.id.pageTitle);
		 tv.setTypeface(tf2);
		 Button b1 = (Button) findViewById(R.id.submitButton);
		 b1.setTypeface(tf2);
		 
/*		 Change welcome text to welcome the doctor by name */
		 TextView tv1 = (TextView) findViewById(R.id.introText);
		 // Falls back to "Doctor" when no firstname is stored, for example if this screen opens
		 // before the details screen has saved.
		 tv1.setText("Thanks "+ prefs.getString("firstname", "Doctor") + "! By using Trac you're agreeing to our terms of use, which you can find on our website:");

		/* Button for terms & conditions */
		 Button terms = (Button) findViewById(R.id.termsButton);
		 terms.setTypeface(tf2);
		 terms.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 Uri uri = Uri.parse("http://vendor.example/trac/eula");
				 // The page opens in whatever app handles ACTION_VIEW for this URI; this screen
				 // stays underneath it.
				 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				 startActivity(intent);
			 }
		 });
		 
		/* Submit button logic */
		 Button submit = (Button) findViewById(R.id.submitButton);
		 submit.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {

	        	       /* Before finishing, record when the app was set up. */
	    		        SharedPreferences.Editor spe = prefs.edit();
	    		        // Stored in whole seconds since the Unix epoch: integer division turns
	    		        // 1,700,000,000,123 ms into 1,700,000,000 and drops the remainder.
	    		        long unixDate = System.currentTimeMillis() / 1000L;
	    		        spe.putLong("setupDate", unixDate);
	    		        spe.commit();
	    		        
	    		        /* start the main activity */
	    		        Intent myIntent = new Intent(getApplicationContext(), MainMenu.class);
	    		        startActivity(myIntent);
	    		    	// Finishing after starting MainMenu removes the terms screen from the back
	    		    	// stack.
	    		    	finish();
		        }
	        });
	}

	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	
}
