package com.evnoria.trac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import au.com.bytecode.opencsv.CSVReader;

/**
 * Launcher. Until the app is set up, loads the pick lists from assets/options.csv into the database,
 * then opens the first screen that applies: setup, the password lock or the main menu.
 */
public class Splash extends Activity {

	static final String TAG = "TracDebug";

	private EncountersDataSource datasource;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Get the SharedPreferences object for this app */
		prefs = getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);

		/* Open the database, which creates it on first use, and load the pick lists for a new or
		 * reset app only, so that deleted items stay deleted */
		datasource = new EncountersDataSource(this);
		datasource.open();
		if (!prefs.getBoolean("detailssetup", false)) {
			populateOptions();
		}
		datasource.close();

		/* Route to the first screen */
		Intent myIntent;
		if (!prefs.getBoolean("detailssetup", false)) {
			myIntent = new Intent(getApplicationContext(), SetupDetails.class);
		} else if (prefs.getBoolean("passSet", false)) {
			myIntent = new Intent(getApplicationContext(), PasswordEnter.class);
		} else {
			myIntent = new Intent(getApplicationContext(), MainMenu.class);
		}
		startActivity(myIntent);
		// Back from the first screen leaves the app rather than returning here.
		finish();
	}

	/**
	 * Reads assets/options.csv, whose first row is the header rawid, menu, submenu1, submenu2,
	 * text, subtitle, returnvalue, position, favourite. A row is added only when no option has
	 * its rawid yet, so running this on each start before setup adds each row once.
	 */
	private void populateOptions() {
		List<String[]> list = new ArrayList<String[]>();
		try {
			CSVReader reader = new CSVReader(new InputStreamReader(getAssets().open("options.csv"), "UTF-8"));
			String[] nextLine;
			while ((nextLine = reader.readNext()) != null) {
				list.add(nextLine);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int created = 0;
		// Row 0 is the header line
		for (int i = 1; i < list.size(); i++) {
			String[] row = list.get(i);
			// Blank or short lines are skipped, as is any row without a rawid.
			if (row.length < 9 || row[0].trim().equals("")) {
				continue;
			}
			if (!datasource.OptionExists(row[0])) {
				datasource.createOption(row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8]);
				created++;
			}
		}
		Log.d(TAG, "Options: " + (list.size() - 1) + " rows read, " + created + " created");
	}

}
