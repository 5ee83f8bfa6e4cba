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

import java.util.List;

/**
 * Form to add a general anaesthetic to an encounter, or edit one. Edit mode is chosen by the
 * presence of the "editId" extra.
 */
public class ProcedureGeneralAnaesthetic extends Activity {

	// Declare data source and passed encounter if editing existing one
	private EncountersDataSource datasource;
	long requestedId;
	long editId;
	boolean editing = false;
	GA editGA;

	// Declare record and procedure
	Encounter encounter;

	// Declare buttons for updating the labels
	Button buttonInputSpecialty;
	Button buttonInputProcedure;
	Button buttonInputPriority;
	Button buttonInputASA;
	Button buttonInputAirway;
	Button buttonInputSupervision;
	Button buttonInputSupervisor;
	EditText buttonInputNotes;

	// Declare the view to return to
	Integer returnTag;

	/**
	 * "insertedId" is required and must be numeric. "editId" is optional and, when present, must
	 * also be numeric.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The button that opened a picker is kept across recreation for onActivityResult.
		if (savedInstanceState != null) returnTag = (Integer) savedInstanceState.getSerializable("returnTag");
		setContentView(R.layout.procedure_generalanaesthetic);
		// Hide keyboards until needed
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Establish fonts
		Typeface FontGFRegular = Typeface.createFromAsset(getAssets(),
				"fonts/strokeRegular.otf");

		// Get encounter ID from the intent
		requestedId = Long.parseLong(getIntent().getStringExtra("insertedId"));
		// Every edit-mode difference keys off this flag: prefilling, no multiple-record warning,
		// the SAVE label, and update instead of create in addNew.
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
		buttonInputSpecialty = (Button) findViewById(R.id.input_specialty);
		buttonInputProcedure = (Button) findViewById(R.id.input_procedure);
		buttonInputPriority = (Button) findViewById(R.id.input_priority);
		buttonInputASA = (Button) findViewById(R.id.input_asa);
		buttonInputAirway = (Button) findViewById(R.id.input_airway);
		buttonInputSupervision = (Button) findViewById(R.id.input_supervision);
		buttonInputSupervisor = (Button) findViewById(R.id.input_supervisor);
		buttonInputNotes = (EditText) findViewById(R.id.input_notes);

		// If editing, retrieve data and input
		if (editing) {
			// Prefilling from the stored record means saving without changes writes the same
			// values back.
			editGA = datasource.getGA(editId);
			buttonInputSpecialty.setText(editGA.getSpecialty());
			buttonInputProcedure.setText(editGA.getProcedure());
			buttonInputPriority.setText(editGA.getPriority());
			buttonInputASA.setText(editGA.getASA());
			buttonInputAirway.setText(editGA.getAirway());
			buttonInputSupervision.setText(editGA.getSupervision());
			buttonInputSupervisor.setText(editGA.getSupervisor());
			buttonInputNotes.setText(editGA.getNotes());
		}

		// Check if multiple anaesthetics attached to this record, if so, warn
		if (!editing) {
			// Warns only when adding, if the encounter already has one or more anaesthetics. The
			// encounter id is passed as a string, as the datasource expects.
			List<GA> GAs = datasource.getGAByEncounter(String
					.valueOf(requestedId));
			if (GAs.size() > 0) {
				TextView multipleAnaestheticsWarning = (TextView) findViewById(R.id.multipleAnaestheticsWarning);
				multipleAnaestheticsWarning.setVisibility(View.VISIBLE);
			}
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

	/**
	 * Each button's visible text is stored as the field value. A button never changed saves its
	 * default label as it stands.
	 */
	public void addNew(View view) {
		// Format new record ready to send to database for insertion
		GA ga = null;
		// If editing add Edit, else use Add
		if (editing) {
			// Send updated data to database
			ga = datasource.updateGA(editId, String.valueOf(encounter.getId()),
					buttonInputSpecialty.getText().toString(),
					buttonInputProcedure.getText().toString(),
					buttonInputPriority.getText().toString(),
					buttonInputASA.getText().toString(), buttonInputAirway
							.getText().toString(), buttonInputSupervision
							.getText().toString(), buttonInputSupervisor
							.getText().toString(), buttonInputNotes.getText()
							.toString());
			// Google Analytics
			EasyTracker.getInstance(this).send(
					MapBuilder.createEvent("Encounters", "GA", "Edit", null)
							.build());
		} else {
			ga = datasource.createGA(String.valueOf(encounter.getId()),
					buttonInputSpecialty.getText().toString(),
					buttonInputProcedure.getText().toString(),
					buttonInputPriority.getText().toString(),
					buttonInputASA.getText().toString(), buttonInputAirway
							.getText().toString(), buttonInputSupervision
							.getText().toString(), buttonInputSupervisor
							.getText().toString(), buttonInputNotes.getText()
							.toString());
			// Google Analytics
			EasyTracker.getInstance(this).send(
					MapBuilder.createEvent("Encounters", "GA", "Add", null)
							.build());
		}
		@SuppressWarnings("unused")
		long newId = ga.getId();

		// Return to the record of this encounter
		Intent myIntent = new Intent(getApplicationContext(),
				RecordSingle.class);
		myIntent.putExtra("insertedId", String.valueOf(encounter.getId()));
		// CLEAR_TOP drops activities above an existing RecordSingle, including this form, so Back
		// does not reopen it. Without SINGLE_TOP the existing instance is recreated and shows
		// fresh data.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish();
	}

	/**
	 * returnTag records which button was tapped, because onActivityResult writes the chosen text
	 * back to that button rather than using the request code.
	 */
	public void launchSubmenu(View view) {

		// First, keep track of button to retrieve from
		returnTag = view.getId();

		// Get current main specialty setting
		boolean isNotSelected = false;
		Button specialtyButton = (Button) findViewById(R.id.input_specialty);
		if (specialtyButton.getText().toString().equals("Not Specified")) {
			isNotSelected = true;
		}

		// If specialty is not set and this is procedure
		if (returnTag == R.id.input_procedure && isNotSelected) {
			// Display toast
			Toast.makeText(getApplicationContext(),
					"Please select a specialty first", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Setup the intent
			Intent intent = new Intent(this, Spinner.class);

			// Determine what sub menu to launch
			int elementRequested = 1;
			// Every menu uses the same request code, 1; the button is told apart by returnTag
			// alone.
			intent.putExtra("requestId", String.valueOf(elementRequested));
			// Extras are passed as strings, with "true"/"false" rather than booleans. A view id
			// not listed here launches the picker with only "requestId".
			switch (view.getId()) {
			case R.id.input_specialty:
				intent.putExtra("menu", "Specialty");
				intent.putExtra("submenu1", "Primary");
				intent.putExtra("submenu2", "");
				intent.putExtra("showSubtitle", "false");
				intent.putExtra("addNew", "true");
				break;
			// Procedures come from the "Specialty" menu, with the current specialty text as
			// submenu1.
			case R.id.input_procedure:
				intent.putExtra("menu", "Specialty");
				intent.putExtra("submenu1", specialtyButton.getText()
						.toString());
				intent.putExtra("submenu2", "");
				intent.putExtra("showSubtitle", "false");
				intent.putExtra("addNew", "true");
				break;
			case R.id.input_priority:
				intent.putExtra("menu", "Priority");
				intent.putExtra("submenu1", "Primary");
				intent.putExtra("submenu2", "");
				intent.putExtra("showSubtitle", "false");
				intent.putExtra("addNew", "false");
				break;
			case R.id.input_asa:
				intent.putExtra("menu", "ASA");
				intent.putExtra("submenu1", "");
				intent.putExtra("submenu2", "");
				intent.putExtra("showSubtitle", "true");
				intent.putExtra("addNew", "false");
				break;
			case R.id.input_airway:
				intent.putExtra("menu", "Airway");
				intent.putExtra("submenu1", "Primary");
				intent.putExtra("submenu2", "");
				intent.putExtra("showSubtitle", "false");
				intent.putExtra("addNew", "true");
				break;
			case R.id.input_supervision:
				intent.putExtra("menu", "Supervision");
				intent.putExtra("submenu1", "Primary");
				intent.putExtra("submenu2", "");
				intent.putExtra("showSubtitle", "false");
				intent.putExtra("addNew", "false");
				break;
			case R.id.input_supervisor:
				intent.putExtra("menu", "Supervisor");
				intent.putExtra("submenu1", "Primary");
				intent.putExtra("submenu2", "");
				intent.putExtra("showSubtitle", "false");
				intent.putExtra("addNew", "true");
				break;
			}

			// Pass on the intent
			startActivityForResult(intent, elementRequested);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("returnTag", returnTag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the picker closes without a result, for example on Back, and the
		// button then keeps its text. resultCode is not checked.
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
