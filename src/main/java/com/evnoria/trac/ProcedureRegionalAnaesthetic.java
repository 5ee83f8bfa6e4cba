/*
 * Lets the user add or edit a "Regional" anaesthetic entry on an encounter, then returns to the
 * record screen. onCreate parses the encounter id, and an optional edit id, from the intent. It
 * opens the data source, fills the fields from the stored row when editing, and shows the patient
 * header. The type, procedure and ultrasound fields are buttons that launch a Spinner picker. The
 * id of the pressed button is kept in returnTag, which survives recreation, so onActivityResult
 * can write the selection back onto the right button.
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
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class ProcedureRegionalAnaesthetic extends Activity {
	
	/**
	 * The database handle for this screen, opened in onCreate and released in onDestroy.
	 */
	private EncountersDataSource datasource;
	long requestedId;
	long editId;
	Encounter encounter;
	Procedure editProcedure;
	/**
	 * Becomes true only if an "editId" extra was passed; it selects the update path in addNew and
	 * the "SAVE" label.
	 */
	boolean editing=false;
	/**
	 * Id of the button that opened the current picker; null until a picker is first launched.
	 */
	Integer returnTag;
	
	EditText buttonInputNotes;

	Button buttonInputType;
	Button buttonInputProcedure;
	Button buttonInputUSS;
		
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The button that opened a picker is kept across recreation for onActivityResult.
	    if (savedInstanceState != null) returnTag = (Integer) savedInstanceState.getSerializable("returnTag");
	    setContentView(R.layout.procedure_regionalanaesthetic);
	    
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
	    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
	    
	    // The id is passed as a string extra; parsing fails if it is absent or not numeric.
	    requestedId = Long.parseLong(getIntent().getStringExtra("insertedId"));
	    if (getIntent().getStringExtra("editId")!=null) {
	    	editId = Long.parseLong(getIntent().getStringExtra("editId"));
	    	editing=true;
	    }
    	
	    datasource = new EncountersDataSource(this);
	    datasource.open();
	    
	    // Loaded before the header and addNew use it; addNew stores its id as the parent of the
	    // new row.
	    encounter = datasource.getEncounter(requestedId);
	    
	    buttonInputType = (Button) findViewById(R.id.input_type);
		buttonInputProcedure = (Button) findViewById(R.id.input_procedure);
		buttonInputUSS = (Button) findViewById(R.id.input_uss);
		buttonInputNotes = (EditText) findViewById(R.id.input_notes);
		
		if (editing) {
			// In edit mode the three buttons and the notes show the stored values instead of the
			// layout defaults.
			editProcedure = datasource.getProcedure(editId);
			buttonInputType.setText(editProcedure.getType());
		    buttonInputProcedure.setText(editProcedure.getProcedure());
		    buttonInputUSS.setText(editProcedure.getUSS());
			buttonInputNotes.setText(editProcedure.getNotes());
		}
		
	    Button submitButton = (Button) findViewById(R.id.submitButton);
	    submitButton.setTypeface(tf);
	    
	    if (editing) {
	    	submitButton.setText("SAVE");
	    }
	    
	    TextView editedView = (TextView) findViewById(R.id.age);
    	editedView.setText(encounter.getAge());
		// Badge colour: "M" is the male circle, "F" is pink, and every other value is grey.
		if (encounter.getSex().equals("M")) {
			editedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_circle_male));
		} else if (encounter.getSex().equals("F")) {
			editedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_circle_pink));
		} else {
			editedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_circle_grey));
		}
		editedView = (TextView) findViewById(R.id.patientLine1);
		// Shows "View Patient" when no MRN is recorded.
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
	 * Called by the submit button. It stores the row under the category "Regional" with the text
	 * of the type, procedure and ultrasound buttons and the notes, and reports the analytics event
	 * under the label "RA". It then brings RecordSingle forward with CLEAR_TOP and the encounter
	 * id, and finishes this screen.
	 */
	public void addNew(View view) {
		Procedure procedure;
		if (editing) {
			procedure = datasource.updateProcedure(editId, String.valueOf(encounter.getId()), "Regional", buttonInputType.getText().toString(), buttonInputProcedure.getText().toString(), buttonInputUSS.getText().toString(), buttonInputNotes.getText().toString());
			Tracker tracker = EasyTracker.getInstance(this);
			tracker.send(MapBuilder.createEvent("Encounters", "RA", "Edit", null).build());
		} else {
			procedure = datasource.createProcedure(String.valueOf(encounter.getId()), "Regional", buttonInputType.getText().toString(), buttonInputProcedure.getText().toString(), buttonInputUSS.getText().toString(), buttonInputNotes.getText().toString());			
			Tracker tracker = EasyTracker.getInstance(this);
			tracker.send(MapBuilder.createEvent("Encounters", "RA", "Add", null).build());
		}
		procedure.getId();
		Intent myIntent = new Intent(getApplicationContext(), RecordSingle.class);
		myIntent.putExtra("insertedId", String.valueOf(encounter.getId()));
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish();
	}
	
	public void launchSubmenu(View view) {
		// Set before the type check, so it names the pressed button even when the picker does not
		// open.
		returnTag = view.getId();
		
		//A procedure can only be picked once a type is selected
		Button typeButton = (Button) findViewById(R.id.input_type);
		// The procedure list needs a type first; while the type button shows "Not Specified", only
		// a toast appears.
		if (returnTag==R.id.input_procedure && typeButton.getText().toString().equals("Not Specified")) {
			Toast.makeText(getApplicationContext(), "Please select a procedure type first",
					Toast.LENGTH_SHORT).show();
		} else {
		
			Intent intent = new Intent(this, Spinner.class);
			intent.putExtra("requestId", String.valueOf(1));
			
			switch (view.getId()) {
				case R.id.input_type:
					intent.putExtra("menu", "Regional");
					intent.putExtra("submenu1", "Primary");
					intent.putExtra("submenu2", "");
					intent.putExtra("showSubtitle", "false");
					intent.putExtra("addNew", "true");
					break;
				case R.id.input_procedure:
					intent.putExtra("menu", "Regional");
					// The selected type's text is the submenu, so the procedures offered depend on
					// the type chosen.
					intent.putExtra("submenu1", typeButton.getText().toString());
					intent.putExtra("submenu2", "");
					intent.putExtra("showSubtitle", "false");
					intent.putExtra("addNew", "true");
					break;
				case R.id.input_uss:
					intent.putExtra("menu", "Ultrasound");
					intent.putExtra("submenu1", "Primary");
					intent.putExtra("submenu2", "");
					intent.putExtra("showSubtitle", "false");
					// Ultrasound draws on its own menu and is the only picker here that sends
					// "addNew" as "false".
					intent.putExtra("addNew", "false");
					break;
				default:
					break;
			}
							
			// All three pickers share request code 1; the result is routed by returnTag instead.
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("returnTag", returnTag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A null result intent leaves every button as it was; resultCode is ignored.
		if (data!=null) {
			// Puts the returned "text" onto the button that launched the picker.
			Button AmendView = (Button) findViewById(returnTag);
			String text = data.getStringExtra("text");
			AmendView.setText(text);
		}
	}	

}
