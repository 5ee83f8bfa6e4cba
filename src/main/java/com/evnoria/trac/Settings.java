/*
 * Settings hub whose panels open the screens for editing details, setting a password, importing,
 * exporting, and backup and restore. The remaining panel resets the app after confirmation. On
 * Yes, it logs an analytics event and clears every key in the shared preferences file that the
 * report screens also read. It then deletes the local database file and restarts at Splash in a
 * new task.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class Settings extends Activity {
	
	EasyTracker easyTracker = null;
	Context context;
	SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		easyTracker = EasyTracker.getInstance(this); 		// Google Analytics
		context = getApplicationContext();
		prefs = getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);
	    Typeface.createFromAsset(getAssets(), "fonts/disco.ttf");
	    Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
        LinearLayout resetApp = (LinearLayout) findViewById(R.id.resetApp);
        resetApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetApp();
			}
		});
        LinearLayout editDetails = (LinearLayout) findViewById(R.id.editDetails);
        editDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		     	Intent myIntent = new Intent(getApplicationContext(), EditDetails.class);
		     	startActivity(myIntent);
			}
		});
        LinearLayout createPassword = (LinearLayout) findViewById(R.id.createPassword);
        createPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		     	Intent myIntent = new Intent(getApplicationContext(), PasswordSet.class);
		     	startActivity(myIntent);
			}
		});
        LinearLayout importRecords = (LinearLayout) findViewById(R.id.importRecords);
        importRecords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		     	Intent myIntent = new Intent(getApplicationContext(), ImportRCOA.class);
		     	startActivity(myIntent);
			}
		});
        LinearLayout exportRecords = (LinearLayout) findViewById(R.id.exportRecords);
        exportRecords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		     	Intent myIntent = new Intent(getApplicationContext(), ExportRecords.class);
		     	startActivity(myIntent);
			}
		});
        LinearLayout backupDatabase = (LinearLayout) findViewById(R.id.backupDatabase);
        backupDatabase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		     	Intent myIntent = new Intent(getApplicationContext(), BackupRestore.class);
		     	startActivity(myIntent);
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this); 		// Google Analytics
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 		// Google Analytics
	}
	
	/**
	 * The No button has no listener, so it only dismisses the dialog. Data is removed only in the
	 * Yes handler.
	 */
	private void resetApp() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {

				// Google Analytics
		    	easyTracker.send(MapBuilder.createEvent("Database",													// Event Category
		    											"Reset",													// Event Action
		    											"App Reset",												// Event Label
		    											null)														// Event Value
		    											.build());
		    	
		    	SharedPreferences.Editor spe = prefs.edit();
		    	spe.clear();
		    	// commit writes synchronously, so the preferences are empty on disk before the
		    	// restart begins.
		    	spe.commit();
		    	context.deleteDatabase("propofol.db");
		    	Intent intent = new Intent(getApplicationContext(), Splash.class);
				// NEW_TASK with CLEAR_TASK discards the whole back stack, so Back can't return to
				// any screen still showing the old data.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
		    }
		});
		alertDialog.setNegativeButton("No", null);
		alertDialog.setMessage("This will delete all your data and cannot be undone. Do you wish to continue?");
		alertDialog.setTitle("Reset Data");
		alertDialog.show();
	}
	
	/**
	 * Closes settings and returns to whichever screen opened it.
	 */
	public void goBack(View view) {
		finish();
	}

}
