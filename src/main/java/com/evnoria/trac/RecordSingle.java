/*
 * Shows one encounter's details and the GA, regional, procedure, incident and reflection records
 * attached to it as cards, and routes to screens that add, edit or delete them. onCreate parses
 * the encounter id from the "insertedId" string extra, opens the data source (closed again in
 * onDestroy), fills the header views and has CardManager inflate one card per record into a shared
 * container. addNew opens SpinnerTree for a result, and onActivityResult hands the returned path
 * string to procedureLaunch, which picks the matching entry screen. Context-menu actions read the
 * static CardManager.clickedItemType and clickedItemID fields, and a delete restarts this activity
 * so the cards are rebuilt.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class RecordSingle extends Activity {
	
	Context context;
	/**
	 * Id of the shown encounter; every screen launched from here receives it as a string under
	 * "insertedId", so they all act on the same encounter.
	 */
	long requestedId;
	/**
	 * Opened in onCreate and closed in onDestroy; serves the reads in onCreate and the deletes
	 * from the context menu.
	 */
	private EncountersDataSource datasource;
	private CardManager cardManager;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordsingle);
		
		// Context
		context = getApplicationContext();
		
		// Set Font
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/strokeRegular.otf");
		
		Button submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setTypeface(tf);
				
		// Requested id
		requestedId = Long.parseLong(getIntent().getStringExtra("insertedId"));

		// Encounter
		datasource = new EncountersDataSource(this);
		// Must be opened before getEncounter and the record queries below run.
		datasource.open();
		cardManager = new CardManager();
		
		Encounter encounter = datasource.getEncounter(requestedId);
		
		// Output GENERAL DETAIL: AGE
		TextView editedView = (TextView) findViewById(R.id.age);
		editedView.setText(encounter.getAge());
		
		// "M" picks the male circle and "F" the pink one; any other value, empty included, falls
		// through to grey.
		if(encounter.getSex().equals("M")) {
			editedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_circle_male));
		} else if(encounter.getSex().equals("F")) {
			editedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_circle_pink));
		} else {
			editedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_circle_grey));
		}
		
		// Output GENERAL DETAIL: PATIENT MRN
		editedView = (TextView) findViewById(R.id.patientLine1);
		// An empty MRN shows the placeholder text instead of a blank line.
		if(encounter.getMRN().equals("")) {
			editedView.setText("View Patient");
		} else {
			editedView.setText(encounter.getMRN());
		}
		
		TextView line2View = (TextView) findViewById(R.id.patientLine2);
		line2View.setText(encounter.getDOB());
		
		// Output GENERAL DETAIL: Date
		editedView = (TextView) findViewById(R.id.date);
		if(encounter.getStartDate().equals("")) {
			editedView.setText("No date");
		} else {
			editedView.setText(encounter.getStartDate());
		}
		
		// Output GENERAL DETAIL: Time
		editedView = (TextView) findViewById(R.id.time);
		// Both times set and equal show one time, e.g. "09:00" and "09:00" give "09:00", while
		// "09:00" and "10:30" give "09:00 - 10:30"; if only one is set it is shown alone, and if
		// both are empty the layout's own text stays.
		if(!encounter.getStartTime().equals("") && !encounter.getEndTime().equals("")) {
			if(encounter.getStartTime().equals(encounter.getEndTime())) {
				editedView.setText(encounter.getStartTime());
			} else {
				editedView.setText(encounter.getStartTime() + " - " + encounter.getEndTime());
			}
		} else if(!encounter.getStartTime().equals("") && encounter.getEndTime().equals("")) {
			editedView.setText(encounter.getStartTime());
		} else if(encounter.getStartTime().equals("") && !encounter.getEndTime().equals("")) {
			editedView.setText(encounter.getEndTime());
		}
		
		// Output GENERAL DETAIL: Location
		editedView = (TextView) findViewById(R.id.location);
		if(encounter.getLocation().equals("")) {
			// GONE rather than INVISIBLE, so an empty location takes no space in the header.
			editedView.setVisibility(View.GONE);
		} else {
			editedView.setText(encounter.getLocation());
		}
		
		// Counts cards across all five lists; if it stays zero the nothing_here view is revealed
		// at the end.
		int procedureCount = 0;
		
		// PROCEDURE PANEL: GA
		List<GA> GAs = datasource.getGAByEncounter(String.valueOf(requestedId));
		// All five loops append into this one container, so cards appear grouped in the order GA,
		// Regional, Procedure, Incident, Reflection.
		LinearLayout outputContainer = (LinearLayout) findViewById(R.id.patientProcedures);
		
		for(int i=0; i<GAs.size(); i++) {
			GA outputGA = GAs.get(i);
			LayoutInflater li = LayoutInflater.from(this);
			// CardManager inflates the card with the given inflater and adds it to the container;
			// it also receives the record so the card can show its data.
			cardManager.GACard(outputGA, outputContainer, li);
			procedureCount++;
		}
		
		// PROCEDURE PANEL: REGIONAL
		List<Procedure> Regional = datasource.getProceduresByCriteria(String.valueOf(requestedId), "Regional", "");
		
		for(int i=0; i<Regional.size(); i++) {
			Procedure outputRegional = Regional.get(i);
			LayoutInflater li = LayoutInflater.from(this);
			cardManager.RegionalCard(outputRegional, outputContainer, li);
			procedureCount++;
		}
				
		// PROCEDURE PANEL: PROCEDURE
		List<Procedure> procedures = datasource.getProceduresByCriteria(String.valueOf(requestedId), "Procedure", "");
		
		for(int i=0; i<procedures.size(); i++) {
			Procedure outputProcedure = procedures.get(i);
			LayoutInflater li = LayoutInflater.from(this);
			cardManager.ProcedureCard(outputProcedure, outputContainer, li);
			procedureCount++;
		}
		
		// PROCEDURE PANEL: INCIDENT
		List<Procedure> Incident = datasource.getProceduresByCriteria(String.valueOf(requestedId), "Incident", "");
		
		for(int i=0; i<Incident.size(); i++) {
			Procedure outputIncident = Incident.get(i);
			LayoutInflater li = LayoutInflater.from(this);
			cardManager.IncidentCard(outputIncident, outputContainer, li);
			procedureCount++;
		}
		
		// PROCEDURE PANEL: REFLECTION
		List<Procedure> Reflection = datasource.getProceduresByCriteria(String.valueOf(requestedId), "Reflection", "");
		
		for(int i=0; i<Reflection.size(); i++) {
			Procedure outputReflection = Reflection.get(i);
			LayoutInflater li = LayoutInflater.from(this);
			cardManager.ReflectionCard(outputReflection, outputContainer, li);
			procedureCount++;
		}
		
		// PROCEDURE PANEL: NOTHING HERE
		// If procedure count is zero, show nothing here
		if(procedureCount == 0) {
			// Hidden by default in the layout and made visible only when no card of any kind was
			// added.
			View nothingHere = findViewById(R.id.nothing_here);
			nothingHere.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Expects five fields joined by "/////": level, menu, submenu1, submenu2 and title, of which
	 * only menu, submenu1 and title are compared. For example
	 * "a/////Custom/////Primary/////b/////Incidents" splits into five parts and opens
	 * ProcedureIncident.
	 */
	public void procedureLaunch(String clickedItem) {
		Intent myIntent = null;
		
		String[] separated = clickedItem.split("/////");
		String itemLevel = separated[0];
		String itemMenu = separated[1];
		String itemSubmenu1 = separated[2];
		String itemSubmenu2 = separated[3];
		String itemTitle = separated[4];
		
		if(itemMenu.equals("Custom") && itemSubmenu1.equals("Primary") && itemTitle.equals("Operation/GA")) {
			myIntent = new Intent(getApplicationContext(), ProcedureGeneralAnaesthetic.class);
		}
		
		if(itemMenu.equals("Custom") && itemSubmenu1.equals("Primary") && itemTitle.equals("Regional Anaesthetics")) {
			myIntent = new Intent(getApplicationContext(), ProcedureRegionalAnaesthetic.class);
		}
		
		if(itemMenu.equals("Custom") && itemSubmenu1.equals("Primary") && itemTitle.equals("Procedures")) {
			myIntent = new Intent(getApplicationContext(), ProcedureProcedure.class);
		}
		
		if(itemMenu.equals("Custom") && itemSubmenu1.equals("Primary") && itemTitle.equals("Incidents")) {
			myIntent = new Intent(getApplicationContext(), ProcedureIncident.class);
		}
		
		if(itemMenu.equals("Custom") && itemSubmenu1.equals("Primary") && itemTitle.equals("Reflection")) {
			myIntent = new Intent(getApplicationContext(), ProcedureReflection.class);
		}
		
		// The entry screen gets the encounter id so the new record is tied to this encounter.
		myIntent.putExtra("insertedId", String.valueOf(requestedId));
		startActivity(myIntent);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// Analytics session tracking, paired with activityStop in onStop.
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
    
    public void goBack(View view)
    {
    	finish();
    }
    
    /**
     * Opens the menu picker at Custom/Primary with request code 1; the "returnValue" string it
     * sends back is the path that procedureLaunch parses.
     */
    public void addNew(View view) {
		Intent intent = new Intent(this, SpinnerTree.class);
		intent.putExtra("menu", "Custom");
		intent.putExtra("submenu1", "Primary");
		intent.putExtra("submenu2", "");
		intent.putExtra("showSubtitle", "false");
		intent.putExtra("addNew", "false");
		intent.putExtra("requestId", String.valueOf(1));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither requestCode nor resultCode is checked; any returned intent is launched, and a
		// result with no data does nothing.
		if (data != null) {
	        String text = data.getStringExtra("returnValue");
	        
	        Log.d("TracDebug", "Returnined value: " + text);
	        
	        procedureLaunch(text);
		}
	}
	
	public void editThis(View view) {
		// Opens the record form for this same encounter id so its details can be changed.
		Intent myIntent = new Intent(getApplicationContext(), AddRecord.class);
		myIntent.putExtra("insertedId", String.valueOf(requestedId));
		startActivity(myIntent);
	}
	
	/**
	 * The static clickedItemType picks the edit screen, then the menu title chooses between
	 * editing and deleting; titles other than "Edit" and "Delete" return false so the event is
	 * left for other handlers.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent i = new Intent();
		
		// If clicked item is GA go to edit GA page
		if(CardManager.clickedItemType.equals("GA")) {
			i = new Intent(this, ProcedureGeneralAnaesthetic.class);
		}
		
		// If clicked item is Regional go to edit Regional page
		if(CardManager.clickedItemType.equals("Regional")) {
			i = new Intent(this, ProcedureRegionalAnaesthetic.class);
		}
		
		// If clicked item is Procedure go to edit Procedure page
		if(CardManager.clickedItemType.equals("Procedure")) {
			i = new Intent(this, ProcedureProcedure.class);
		}
		
		// If clicked item is Incident go to edit Incident page
		if(CardManager.clickedItemType.equals("Incident")) {
			i = new Intent(this, ProcedureIncident.class);
		}
		
		// If clicked item is Reflection go to edit Reflection page
		if(CardManager.clickedItemType.equals("Reflection")) {
			i = new Intent(this, ProcedureReflection.class);
		}
		
		// On click EDIT
		if(item.getTitle()=="Edit"){
			// Edit passes both the encounter id and the record id (editId) so the screen opens the
			// existing record.
			i.putExtra("insertedId", String.valueOf(requestedId));
			i.putExtra("editId", CardManager.clickedItemID);
			startActivity(i);
		}
		
		// On click DELETE
		else if(item.getTitle()=="Delete"){
			// GA records are deleted through deleteGA; the four other types are all Procedure rows
			// and share deleteProcedure.
			if(CardManager.clickedItemType.equals("GA")) {
				datasource.deleteGA(CardManager.clickedItemID);
			}
			
			if(CardManager.clickedItemType.equals("Regional")) {
				datasource.deleteProcedure(CardManager.clickedItemID);
			}
			
			if(CardManager.clickedItemType.equals("Procedure")) {
				datasource.deleteProcedure(CardManager.clickedItemID);
			}
			
			if(CardManager.clickedItemType.equals("Incident")) {
				datasource.deleteProcedure(CardManager.clickedItemID);
			}
			
			if(CardManager.clickedItemType.equals("Reflection")) {
				datasource.deleteProcedure(CardManager.clickedItemID);
			}
			
			// Reload this activity
			Intent intent = getIntent();
			// Reuses this activity's own intent so the same insertedId is reloaded; finishing and
			// restarting rebuilds the cards from the database without the deleted record.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			
			startActivity(intent);
		}
		else {
			return false;
		}
		// Returning true marks the menu event as handled.
		return true;
	}    
}
