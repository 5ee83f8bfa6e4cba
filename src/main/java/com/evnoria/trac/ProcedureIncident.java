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

/**
 * Form to add or edit an incident. It is stored as a Procedure row of type "Incident", with the
 * title held in the procedure field.
 */
public class ProcedureIncident extends Activity {

	// Declare data source and passed encounter if editing existing one
	private EncountersDataSource datasource;
	long requestedId;
	long editId;
	boolean editing = false;
	Procedure editProcedure;

	// Declare record and procedure
	Encounter encounter;

	// Declare text fields for the incident
	EditText buttonInputTitle;
	EditText buttonInputNotes;

	// Declare the view to return to
	Integer returnTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.procedure_incident);
		// Hide keyboards until needed
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Establish fonts
		Typeface FontGFRegular = Typeface.createFromAsset(getAssets(),
				"fonts/strokeRegular.otf");

		// Get encounter ID from the intent
		requestedId = Long.parseLong(getIntent().getStringExtra("insertedId"));
		// A present "editId" switches to edit mode; it must then be numeric. "insertedId" is
		// always required.
		if (getIntent().getStringExtra("editId") != null) {
			editId = Long.parseLong(getIntent().getStringExtra("editId"));
			editing = true;
		}

		// Retrieve encounter from database based on ID
		// Data source
		datasource = new EncountersDataSource(this);
		datasource.open();
		encounter = datasource.getEncounter(requestedId);

		// Setup button interface
		buttonInputTitle = (EditText) findViewById(R.id.input_title);
		buttonInputNotes = (EditText) findViewById(R.id.input_notes);

		// If editing, retrieve data and input
		if (editing) {
			// The title is read back from the procedure field, the slot it is written to in
			// addNew.
			editProcedure = datasource.getProcedure(editId);
			buttonInputTitle.setText(editProcedure.getProcedure());
			buttonInputNotes.setText(editProcedure.getNotes());
		}

		// Establish buttons with fonts
		Button submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setTypeface(FontGFRegular);

		// If editing, change text of submit button
		if (editing) {
			submitButton.setText("SAVE");
		}

		// Insert patient age and gender in circle
		TextView editedView = (TextView) findViewById(R.id.age);
		editedView.setText(encounter.getAge());
		if (encounter.getSex().equals("M")) {
			editedView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.gender_circle_male));
		} else if (encounter.getSex().equals("F")) {
			editedView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.gender_circle_pink));
		} else {
			editedView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.gender_circle_grey));
		}

		// Insert rest of info next to circle
		editedView = (TextView) findViewById(R.id.patientLine1);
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
		// Google Analytics
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Google Analytics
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

	public void addNew(View view) {
		// Format new record ready to send to database for insertion
		Procedure p = null;
		// If editing add Edit, else use Add
		if (editing) {
			// Send updated data to database
			p = datasource.updateProcedure(editId,
					String.valueOf(encounter.getId()), "Incident", "",
					buttonInputTitle.getText().toString(), "",
					buttonInputNotes.getText().toString());
			// Google Analytics
			EasyTracker.getInstance(this).send(
					MapBuilder
							.createEvent("Encounters", "Incident", "Edit", null)
							.build());
		} else {
			// Same column layout as the update call, so edited and new incidents read back the
			// same way.
			p = datasource.createProcedure(String.valueOf(encounter.getId()),
					"Incident", "", buttonInputTitle.getText().toString(), "",
					buttonInputNotes.getText().toString());
			// Google Analytics
			EasyTracker.getInstance(this).send(
					MapBuilder.createEvent("Encounters", "Incident", "Add", null)
							.build());
		}
		@SuppressWarnings("unused")
		long newId = p.getId();

		// Return to the record of this encounter
		Intent myIntent = new Intent(getApplicationContext(),
				RecordSingle.class);
		myIntent.putExtra("insertedId", String.valueOf(encounter.getId()));
		// CLEAR_TOP returns to the existing RecordSingle and clears this form from the stack, so
		// Back does not reopen it.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Get the interface button to change according to the tag
			Button AmendView = (Button) findViewById(returnTag);
			// Get the string provided by the activity as an extra
			String text = data.getStringExtra("text");
			// Set the text field to the entered string
			AmendView.setText(text);
		}
	}
}
