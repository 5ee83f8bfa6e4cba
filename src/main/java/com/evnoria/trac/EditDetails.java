/*
 * Edits the user's personal details kept in the "com.evnoria.trac" preferences under the keys
 * title, firstname, lastname, gmc, grade and trust. onCreate fills each text field from its key.
 * The submit listener then trims every field and checks that first and last name are non-empty,
 * marking each failing field with the incorrect background. Only when both pass does it write all
 * six values plus detailssetup=true in one commit, send an analytics event and close; otherwise it
 * scrolls to the top so the marked fields show. onStart and onStop bracket the activity for
 * analytics.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class EditDetails extends Activity {
	
	/**
	 * Failure flag for one submit: reset to 0 at the start of each click and set to 1 by any
	 * failed check; saving happens only while it is still 0.
	 */
	int errors=0;
	SharedPreferences prefs;
	EasyTracker easyTracker;
	
	//On load
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editdetails);
		prefs = this.getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE); 
		easyTracker = EasyTracker.getInstance(this);

		//Fonts
		Typeface tf2 = Typeface.createFromAsset(this.getAssets(), "fonts/strokeRegular.otf");
		
		Button b1 = (Button)findViewById(R.id.submitButton);
		b1.setTypeface(tf2);
		
		//Populate fields
		final EditText input_title = (EditText)findViewById(R.id.input_title);	
		// A missing key yields "", so on a first visit every field starts empty.
		input_title.setText(prefs.getString("title", ""));
		
		final EditText input_firstName = (EditText)findViewById(R.id.input_firstname);	
		input_firstName.setText(prefs.getString("firstname", ""));
		
		final EditText input_lastName = (EditText)findViewById(R.id.input_lastname);	
		input_lastName.setText(prefs.getString("lastname", ""));
		
		final EditText input_gmc = (EditText)findViewById(R.id.input_gmc);	
		input_gmc.setText(prefs.getString("gmc", ""));
		
		final EditText input_grade = (EditText)findViewById(R.id.input_grade);	
		input_grade.setText(prefs.getString("grade", ""));
		
		final EditText input_trust = (EditText)findViewById(R.id.input_trust);	
		input_trust.setText(prefs.getString("trust", ""));

		
		final ScrollView mainScrollView = (ScrollView)findViewById(R.id.mainScrollView);
			
		//On submit button press
		Button submit = (Button)findViewById(R.id.submitButton);
		submit.setOnClickListener(new View.OnClickListener() { 
		
		@Override
    	public void onClick(View v) {
			
			// The field outlives each click, so without this reset one failed attempt would block
			// every later save even after the names are fixed.
			errors = 0;
			
			//Check for errors
			
			String content_title = input_title.getText().toString().trim();

			// Trimming makes a name of only spaces count as empty. Both name checks always run, so
			// two bad fields are marked in the same pass.
			String content_firstname = input_firstName.getText().toString().trim();
			if(content_firstname!=null && !content_firstname.equals(""))
			{
				// Restoring the normal background clears a mark left by an earlier failed submit.
				input_firstName.setBackgroundResource(R.drawable.edittext);
			}
			else
			{
				input_firstName.setBackgroundResource(R.drawable.edittext_incorrect);
				errors=1;
			}
			
			String content_lastname = input_lastName.getText().toString().trim();
			if(content_lastname!=null && !content_lastname.equals(""))
			{
				input_lastName.setBackgroundResource(R.drawable.edittext);
			}
			else
			{
				input_lastName.setBackgroundResource(R.drawable.edittext_incorrect);
				errors=1;
			}
			
			String content_gmc = input_gmc.getText().toString().trim();
			String content_grade = input_grade.getText().toString().trim();
			String content_trust = input_trust.getText().toString().trim();
			
			if(errors==0)	//No errors - save details to preferences and close
			{			
				SharedPreferences.Editor spe = prefs.edit();
				spe.putString("title", content_title);
				spe.putString("firstname", content_firstname);
				spe.putString("lastname", content_lastname);
				spe.putString("gmc", content_gmc);
				spe.putString("grade", content_grade);
				spe.putString("trust", content_trust);
				// Set only here, after a save that passed the checks.
				spe.putBoolean("detailssetup", true);
				spe.commit(); 
				
				easyTracker.send(MapBuilder
					    .createEvent("Setup",     // Event category (required)
					                 "Personal Details",  // Event action (required)
					                 "Edit",   // Event label
					                 null)            // Event value
					    .build());
				
				finish();
			}
			else	//Scroll back to top to show the highlighted fields
			{				
				mainScrollView.fullScroll(ScrollView.FOCUS_UP);
			}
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

	/** 
	 * Go back (activity stop)
	 * 
	 * @param view
	 * 		The current activity's view
	 */
	public void goBack(View view){
		// Nothing is written on this path, so unsaved edits are dropped.
		finish();
	}
}
