/*
 * Shows a menu of two report types. One panel opens ReportCreate and the other opens
 * ReportReflections. Analytics records the screen's start and stop, and goBack closes it.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

public class ReportType extends Activity {
	
	EasyTracker easyTracker = null;
	Context context;
	SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_type);
		easyTracker = EasyTracker.getInstance(this); 		// Google Analytics
		context = getApplicationContext();
		prefs = getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);
	    Typeface.createFromAsset(getAssets(), "fonts/disco.ttf");
	    Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
        LinearLayout fullReport = (LinearLayout) findViewById(R.id.fullReport);
        // Each panel only starts its activity without finishing this one, so Back from a report
        // screen returns here.
        fullReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		     	Intent myIntent = new Intent(getApplicationContext(), ReportCreate.class);
		     	startActivity(myIntent);
			}
		});
        LinearLayout reflectionReport = (LinearLayout) findViewById(R.id.reflectionReport);
        reflectionReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		     	Intent myIntent = new Intent(getApplicationContext(), ReportReflections.class);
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
	
	public void goBack(View view) {
		finish();
	}

}
