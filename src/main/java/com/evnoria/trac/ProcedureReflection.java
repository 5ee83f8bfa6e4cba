/*
 * Lets the user add or edit a free-text "Reflection" entry on an encounter. onCreate reads the
 * encounter id, and an optional edit id, from the launching intent. It opens the data source,
 * fills the title and notes when editing, and shows the patient header. addNew stores the text
 * through the same create and update calls used for other kinds of procedure, and then returns to
 * the encounter's record screen.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class ProcedureReflection extends Activity {
	
	private EncountersDataSource datasource;
	long requestedId;
	long editId;
	Encounter encounter;
	Procedure editProcedure;
	/**
	 * Set to true only when the intent carries an "editId" extra; it decides between update and
	 * create in addNew.
	 */
	boolean editing=false;
	Integer returnTag;
	
	EditText buttonInputTitle;
	EditText buttonInputNotes;
		
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.procedure_reflection);
	    
	    // The keyboard is hidden when the window takes focus, so it appears only after the user
	    // taps a text box.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
	    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
	    
	    requestedId = Long.parseLong(getIntent().getStringExtra("insertedId"));
	    if (getIntent().getStringExtra("editId")!=null) {
	    	editId = Long.parseLong(getIntent().getStringExtra("editId"));
	    	editing=true;
	    }
    	
	    datasource = new EncountersDataSource(this);
	    datasource.open();
	    
	    // Needed for the header below and for the parent id passed in addNew.
	    encounter = datasource.getEncounter(requestedId);
	    	    
	    buttonInputTitle = (EditText) findViewById(R.id.input_title);
		buttonInputNotes = (EditText) findViewById(R.id.input_notes);
		
		if (editing) {
			editProcedure = datasource.getProcedure(editId);
		    // The title is stored in the procedure column of the shared row, so it is read back
		    // with getProcedure.
		    buttonInputTitle.setText(editProcedure.getProcedure());
			buttonInputNotes.setText(editProcedure.getNotes());
		}
		
	    Button submitButton = (Button) findViewById(R.id.submitButton);
	    submitButton.setTypeface(tf);
	    
	    if (editing) {
	    	submitButton.setText("SAVE");
	    }
	    
	    TextView editedView = (TextView) findViewById(R.id.age);
    	editedView.setText(encounter.getAge());
		// "M" gives the male badge, "F" the pink one, and anything else the grey one.
		if (encounter.getSex().equals("M")) {
			editedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_circle_male));
		} else if (encounter.getSex().equals("F")) {
			editedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_circle_pink));
		} else {
			editedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_circle_grey));
		}
		editedView = (TextView) findViewById(R.id.patientLine1);
		// An empty MRN is replaced by the "View Patient" label.
		if (encounter.getMRN().equals("")) {
			editedView.setText("View Patient");
		} else {
			editedView.setText(encounter.getMRN());
		}
		editedView = (TextView) findViewById(R.id.patientLine2);
		editedView.setText(encounter.getDOB());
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

	  // Releases the database handle opened in onCreate.
	  @Override
	  public void onDestroy() {
	    super.onDestroy();
	    datasource.close();
	  }
	
	public void goBack(View view) {
		finish();
	}
	
	/**
	 * Saves under the category "Reflection". The type and ultrasound columns of the shared row get
	 * empty strings, and the title goes in the procedure column. For example, the title "Night
	 * shift" is stored as ("Reflection", "", "Night shift", "", notes). It then brings
	 * RecordSingle forward with CLEAR_TOP and closes this screen.
	 */
	public void addNew(View view) {
		Procedure procedure;
		if (editing) {
			procedure = datasource.updateProcedure(editId, String.valueOf(encounter.getId()), "Reflection", "", buttonInputTitle.getText().toString(), "", buttonInputNotes.getText().toString());
			Tracker tracker = EasyTracker.getInstance(this);
			tracker.send(MapBuilder.createEvent("Encounters", "Reflection", "Edit", null).build());
		} else {
			procedure = datasource.createProcedure(String.valueOf(encounter.getId()), "Reflection", "", buttonInputTitle.getText().toString(), "", buttonInputNotes.getText().toString());			
			Tracker tracker = EasyTracker.getInstance(this);
			tracker.send(MapBuilder.createEvent("Encounters", "Reflection", "Add", null).build());
		}
		procedure.getId();
		Intent myIntent = new Intent(getApplicationContext(), RecordSingle.class);
		myIntent.putExtra("insertedId", String.valueOf(encounter.getId()));
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (data!=null) {
			Button AmendView = (Button) findViewById(returnTag);
			String text = data.getStringExtra("text");
			AmendView.setText(text);
		}
	}	

}
