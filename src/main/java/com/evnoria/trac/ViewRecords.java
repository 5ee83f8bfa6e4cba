/*
 * Shows logbook encounters from EncountersDataSource ten at a time, inflating one row per
 * encounter into outputContainer. onResume clears the container and reloads the first page,
 * viewMore appends later pages, and onPause closes the data source that onResume reopens. Each row
 * is tagged with its encounter id. Tapping a row, or choosing Edit from its context menu, opens
 * RecordSingle with that id. Delete removes the encounter and its children, then restarts this
 * activity.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;

public class ViewRecords extends Activity{

	int recordsPerPage = 10;
	/**
	 * Offset of the next page; it advances by recordsPerPage on each viewMore call that loads
	 * rows.
	 */
	int recordsToSkip = 0;
	/**
	 * Cached total that viewMore compares against; it is refreshed only in onCreate and onResume.
	 */
	int allEncounters = 0;
	TextView noMore;
	Button viewMore;
	/**
	 * Tag text of the last long-pressed row, saved because onContextItemSelected receives only the
	 * MenuItem.
	 */
	String clickedItemID;
	EasyTracker easyTracker;
	private EncountersDataSource datasource;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewrecords);
		easyTracker = EasyTracker.getInstance(this);
		viewMore = (Button) findViewById(R.id.viewMore);
		noMore = (TextView) findViewById(R.id.noMore);

        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/strokeRegular.otf"); 

        viewMore.setTypeface(tf);
		datasource = new EncountersDataSource(this);
		datasource.open();
		allEncounters = datasource.getCountOfEncounters();
		// With an empty logbook, the button is hidden and the label is reused for the empty
		// message.
		if(allEncounters == 0){
			viewMore.setVisibility(Button.GONE);
			noMore.setText("No records in Logbook");
			noMore.setVisibility(TextView.VISIBLE);
		}
		else{
			// onResume runs right after onCreate and rebuilds the container, so these rows are
			// replaced at once.
			List<Encounter> values = datasource.getNumberOfEncounters(recordsToSkip,recordsPerPage);
			appendPatients(values);			
		}

	}
	
 @Override
    public void onStart() {
        super.onStart();
        // Start analytics tracking for this activity
        EasyTracker.getInstance(this).activityStart(this);
    }
 @Override
  public void onStop() {
    super.onStop();
    // Stop the analytics tracking
    EasyTracker.getInstance(this).activityStop(this);
  }
	protected void onResume() {
		datasource.open();
		super.onResume();
		// The container is emptied below, so the offset must restart at zero to keep viewMore in
		// step with the rows shown.
		recordsToSkip = 0;
		allEncounters = datasource.getCountOfEncounters();
		LinearLayout outputContainer = (LinearLayout) findViewById(R.id.outputContainer);
		outputContainer.removeAllViews();
		if(allEncounters == 0){
			viewMore.setVisibility(Button.GONE);
			noMore.setText("No records in Logbook");
			noMore.setVisibility(TextView.VISIBLE);
		}
		else{
			viewMore.setVisibility(Button.VISIBLE);
			// Restores the end-of-list text, which an earlier empty state may have replaced with
			// the empty-logbook message.
			noMore.setText("No more records available");
			noMore.setVisibility(TextView.GONE);
			List<Encounter> values = datasource.getNumberOfEncounters(recordsToSkip,recordsPerPage);
			appendPatients(values);
		}

	}
	protected void onPause() {
	// Pairs with the open in onResume, so every query runs between resume and pause.
	datasource.close();
	super.onPause();
	}

	public void goBack(View view) {
		finish();
	}
	public void onButtonClicked(View v){
		View relativeCell = v.findViewById(R.id.list_item_patient);
		// The tag is the Long id set in appendPatients, so String.valueOf yields the decimal id
		// RecordSingle expects.
		Object tag = relativeCell.getTag();
			
		Intent myIntent = new Intent(getApplicationContext(), RecordSingle.class);
		myIntent.putExtra("insertedId", String.valueOf(tag));
		startActivity(myIntent);	
	}
	
	public void viewMore(View v){
		// With 25 encounters, the first click moves skip from 0 to 10 (rows 11 to 20) and the
		// second from 10 to 20 (rows 21 to 25). The third click sees 20 + 10 >= 25 and hides the
		// button.
		if((recordsToSkip + recordsPerPage) >= allEncounters){
			viewMore.setVisibility(Button.GONE);
			noMore.setVisibility(TextView.VISIBLE);			
		}
		else{
			recordsToSkip += recordsPerPage;
			List<Encounter> values = datasource.getNumberOfEncounters(recordsToSkip,recordsPerPage);
			appendPatients(values);
			viewMore.setVisibility(Button.VISIBLE);
			noMore.setVisibility(TextView.GONE);
		}
		
	}


	public void appendPatients(List<Encounter> values){

		LinearLayout outputContainer = (LinearLayout) findViewById(R.id.outputContainer);
		for (int i = 0; i < values.size(); i++) {
			final Encounter encounter = values.get(i);
			encounter.getStartDate();

			View view = getLayoutInflater().inflate(R.layout.list_item_patient, outputContainer, false);


			// The encounter id is stored on the row so the tap handler and the context menu can
			// find the record.
			view.findViewById(R.id.list_item_patient).setTag(Long.valueOf(encounter.getId()));
			outputContainer.addView(view);
			
			
			
			LinearLayout clickableView = (LinearLayout) view.findViewById(R.id.list_item_patient);
			registerForContextMenu(clickableView);
			// Each row costs one extra query for its child count, shown in recordsCount.
			final int childrenCount = datasource.countChildrenOfEncounter(encounter.getId());
			final TextView line1View = (TextView) view.findViewById(R.id.patientLine1);
			
			String line1 = encounter.getStartDate();
			line1View.setText(line1);

			TextView line2View = (TextView) view.findViewById(R.id.patientLine2);
			String line2 ="";
			String operation = datasource.getOperationByEncounter(Long.toString(encounter.getId()));
			// A recorded operation is shown in preference to the encounter's location.
			if(!operation.equals("")){
				line2= operation;
			}
			else{
				line2= encounter.getLocation();
			}
			line2View.setText(line2);


			TextView ageView = (TextView) view.findViewById(R.id.age);
			String age = encounter.getAge();
			ageView.setText(age);

			String sex = encounter.getSex();
			// Only "M" and "F" get gendered circles; any other value falls through to grey.
			if (sex.equals("M"))
			{
				Drawable male = getResources().getDrawable(R.drawable.gender_circle_male);
				ageView.setBackgroundDrawable(male);
			}
			else if (sex.equals("F"))
			{
				Drawable female = getResources().getDrawable(R.drawable.gender_circle_pink);
				ageView.setBackgroundDrawable(female);
			}
			else
			{
				Drawable grey = getResources().getDrawable(R.drawable.gender_circle_grey);
				ageView.setBackgroundDrawable(grey);
			}
			TextView encounterVal = (TextView) view.findViewById(R.id.recordsCount);
			encounterVal.setText(String.valueOf(childrenCount));

		}

	}
	 @Override
	    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		       super.onCreateContextMenu(menu, v, menuInfo);
		    menu.setHeaderTitle("Options");
		    clickedItemID = v.getTag().toString();
		
	        // Both items share the row's view id, so the two actions are told apart by title
	        // alone.
	        menu.add(0, v.getId(), 0, "Edit");
	        menu.add(0, v.getId(), 0, "Delete");
		}
	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
	 Intent i = new Intent(this, RecordSingle.class);
	     if(item.getTitle()=="Edit"){
 			  i.putExtra("insertedId", clickedItemID);
	    	  startActivity(i);
	     }
	     else if(item.getTitle()=="Delete"){
	          
	          // clickedItemID holds the tag set in appendPatients, so it parses back to the
	          // encounter id.
	          datasource.deleteEncounterAndChildren(Long.parseLong(clickedItemID));
	          easyTracker.send(MapBuilder.createEvent("Encounters",
                      "Patient",  
                      "Delete",                                
                      null)          // event value (optional)
                      .build()
                 );
	          // Finishing and relaunching with the same intent rebuilds the list without the
	          // deleted row.
	          Intent intent = getIntent();
	          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);
	     }else{return false;}
		return true;

	    
	}

}
