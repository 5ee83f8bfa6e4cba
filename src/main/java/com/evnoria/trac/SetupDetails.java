/*
 * Collects the user's title, first and last name, gmc, grade and trust, and saves them to the
 * app's private preferences file. onCreate sets the fonts, finds the fields and attaches a submit
 * listener. Only the first and last names must be non-blank. When both are filled, the listener
 * writes all six values plus detailssetup=true, logs an analytics event, opens SetupTerms and
 * finishes this screen. onStart and onStop report the screen's visible span to EasyTracker.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class SetupDetails extends Activity {
	/**
	 * The com.evnoria.trac preferences file, opened in onCreate and written only by the submit
	 * listener; SetupTerms reads firstname back from the same file.
	 */
	SharedPreferences prefs;
	/**
	 * Set to 1 by any failed required field and reset to 0 at the start of each click, so a
	 * failure on an earlier tap never blocks a later valid submit.
	 */
	int errors = 0;
	/**
	 * Obtained in onCreate and used by the submit listener to send the setup event.
	 */
	EasyTracker easyTracker;
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);

		setContentView(R.layout.setupdetails);
	    easyTracker = EasyTracker.getInstance(this);
/* 		Get the SharedPreferences object for this app */
		prefs = this.getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);
		
/*		Set font */
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
		 // The same stroke font goes on the title and the submit button; the button is looked up
		 // again below under the name submit.
		 TextView tv = (TextView) findViewById(R.id.pageTitle);
		 tv.setTypeface(tf2);
		 Button b1 = (Button) findViewById(R.id.submitButton);
		 b1.setTypeface(tf2);
		 
		/* Get input fields */
		 final EditText input_title = (EditText) findViewById(R.id.input_title);
		 final EditText input_firstName = (EditText) findViewById(R.id.input_firstname);
		 final EditText input_lastName = (EditText) findViewById(R.id.input_lastname);
		 final EditText input_gmc = (EditText) findViewById(R.id.input_gmc);
		 final EditText input_grade = (EditText) findViewById(R.id.input_grade);
		 final EditText input_trust = (EditText) findViewById(R.id.input_trust);
		 // Kept so a failed submit can scroll back to the top, where the name fields show their
		 // error background.
		 final ScrollView mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
		 
		/* Submit button logic */
		 Button submit = (Button) findViewById(R.id.submitButton);
		 submit.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	errors = 0;
	            	// trim() means a field of only spaces counts as empty, and the trimmed text is
	            	// also what gets stored.
	            	String content_title = input_title.getText().toString().trim();
		            String content_firstname = input_firstName.getText().toString().trim();
		            String content_lastname = input_lastName.getText().toString().trim();
		            String content_gmc = input_gmc.getText().toString().trim();
		            String content_grade = input_grade.getText().toString().trim();
		            String content_trust = input_trust.getText().toString().trim();
		            				            
		            /* Only the first and last names are required */
		            if (content_firstname == null || content_firstname.equals("")) { 
			        	// A blank name gets the error background; the other name is still checked
			        	// below, so both can be flagged in one tap.
			        	input_firstName.setBackgroundResource(R.drawable.edittext_incorrect);
			        	errors = 1;
			        } else {
			        	// Restores the normal background, so a field corrected since the last
			        	// failed tap no longer shows red.
			        	input_firstName.setBackgroundResource(R.drawable.edittext);
			        }
			        if (content_lastname == null || content_lastname.equals("")) { 
			        	input_lastName.setBackgroundResource(R.drawable.edittext_incorrect);
			        	errors = 1;
			        } else {
			        	input_lastName.setBackgroundResource(R.drawable.edittext);
		            }
			        // Nothing is written unless both names passed; the optional fields are stored
			        // even when empty.
			        if (errors == 0) {
			        	SharedPreferences.Editor spe = prefs.edit();
			        	spe.putString("title", content_title);
			        	spe.putString("firstname", content_firstname);
			        	spe.putString("lastname", content_lastname);
			        	spe.putString("gmc", content_gmc);
			        	spe.putString("grade", content_grade);
			        	spe.putString("trust", content_trust);
			        	spe.putBoolean("detailssetup", true);
			        	// commit() writes synchronously, so the values are on disk before
			        	// SetupTerms starts and reads firstname.
			        	spe.commit();
			        	
			        	/* Log Event in Google Analytics */
		    			easyTracker.send(MapBuilder
		    			    .createEvent("Setup",     // Event category (required)
		    			                 "Personal Details",  // Event action (required)
		    			                 "Add",  // Event label
		    			                 null)            // Event value
		    			    .build()
		    			);
			        	
			        	/* go on to the terms screen */
				    	Intent myIntent = new Intent(getApplicationContext(), SetupTerms.class);
				        startActivity(myIntent);
				    	// Finishing removes the form from the back stack, so Back from the terms
				    	// screen does not return here.
				    	finish();
			        } else {
			        	// On failure nothing is saved; scrolling to the top brings the flagged
			        	// name fields into view.
			        	mainScrollView.fullScroll(ScrollView.FOCUS_UP);
			        }
	            }
	        });
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // activityStart here and activityStop in onStop bracket the time this screen is visible
        // for analytics.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	
}
