package com.evnoria.trac;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows the patient header for the encounter whose id arrives in the "insertedId" extra.
 */
public class ProcedureCustomCreate extends Activity {

	// Declare data source and requested encounter ID
	private EncountersDataSource datasource;
	long requestedId;

	/**
	 * "insertedId" must be a numeric string. If it is missing or not a number, Long.parseLong
	 * throws and the screen fails to open.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.procedure_custom_create);

		// Establish fonts
		Typeface.createFromAsset(getAssets(),
				"fonts/strokeRegular.otf");

		// Get encounter ID from the intent
		requestedId = Long.parseLong(getIntent().getStringExtra("insertedId"));

		// Retrieve encounter from database based on ID
		// Data source
		datasource = new EncountersDataSource(this);
		datasource.open();
		Encounter encounter = datasource.getEncounter(requestedId);

		// Insert patient age and gender in circle
		TextView editedView = (TextView) findViewById(R.id.age);
		editedView.setText(encounter.getAge());
		// Only "M" and "F" get gendered circles; any other value, including empty, gets grey.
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
		// An empty MRN shows the label "View Patient" instead of a blank line.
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
}
