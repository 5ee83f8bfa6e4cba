package com.evnoria.trac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * The hub. Each tile opens one part of the app: a new encounter, the list of records, reports,
 * importing and settings.
 */
public class MainMenu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);

		/* Set fonts now */
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
		TextView title = (TextView) findViewById(R.id.pageTitle);
		title.setTypeface(tf2);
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

	/* Without an "insertedId" extra AddRecord creates a new encounter */
	public void newEncounter(View view) {
		Intent myIntent = new Intent(getApplicationContext(), AddRecord.class);
		startActivity(myIntent);
	}

	public void viewRecords(View view) {
		Intent myIntent = new Intent(getApplicationContext(), ViewRecords.class);
		startActivity(myIntent);
	}

	public void reports(View view) {
		Intent myIntent = new Intent(getApplicationContext(), ReportType.class);
		startActivity(myIntent);
	}

	public void importRecords(View view) {
		Intent myIntent = new Intent(getApplicationContext(), ImportRecords.class);
		startActivity(myIntent);
	}

	public void settings(View view) {
		Intent myIntent = new Intent(getApplicationContext(), Settings.class);
		startActivity(myIntent);
	}

}
