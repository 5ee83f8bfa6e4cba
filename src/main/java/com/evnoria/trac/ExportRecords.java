/*
 * Exports every stored encounter to a CSV file named TracExport.csv in a Trac folder on external
 * storage, and can open that file in another app. exportRCOA starts a createCSV task. Its
 * onPreExecute swaps the form for a wait screen, doInBackground writes a 25-column header and one
 * row per encounter, and onPostExecute shows either a success screen or the form again with a
 * failure message. Each row flattens the encounter's GA records and its Procedure, Incident and
 * Regional entries into fixed columns, and the last column repeats the gmc value saved by
 * EditDetails. The datasource opened in onCreate is the one the background task queries.
 */
package com.evnoria.trac;

import au.com.bytecode.opencsv.CSVWriter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class ExportRecords extends Activity {

	private EncountersDataSource datasource;
	/**
	 * Set by doInBackground to the full output path; viewReport builds the same path itself rather
	 * than reading this.
	 */
	String filename;
	SharedPreferences prefs;
	EasyTracker easyTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_records);
		
		datasource = new EncountersDataSource(this);
		// Opened here, before any button press, since the export task queries it.
		datasource.open();
		
		//Google Analytics - instantiate the easy tracker class to track data
		easyTracker = EasyTracker.getInstance(this);
		
		prefs = this.getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);
		
		//Fonts
		Typeface.createFromAsset(this.getAssets(), "fonts/disco.ttf");
		Typeface.createFromAsset(this.getAssets(), "fonts/strokeRegular.otf");
		
	}
	
	//Start Analytics
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	//Stop Analytics
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * On button press
	 * 
	 * Export CSV
	 * 
	 * @param view
	 * 		The current activity's view
	 */
	public void exportRCOA(View view){
		
		createCSV task = new createCSV();
		// A fresh task per press, as an AsyncTask instance can be executed only once.
		task.execute("");
		
	}
	
	/**
	 * On button press
	 * 
	 * Export iGas - coming soon message
	 * 
	 * @param view
	 * 		The current activity's view
	 */
	public void exportIgas(View view){
		
		Toast.makeText(getApplicationContext(), "iGasLog Export Coming Soon", Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * On button press
	 * 
	 * Migrate title bar function
	 * 
	 * Go back (activity stop)
	 * 
	 * @param view
	 * 		The current activity's view
	 */	
	public void goBack(View view){
		finish();
	}
	
	/**
	 * On button press
	 * 
	 * Migrate title bar function
	 * 
	 * Go home (main menu activity)
	 * 
	 * @param view
	 * 		The current activity's view
	 */
	public void goHome(View view){
		Intent myIntent = new Intent(getApplicationContext(), MainMenu.class);
		// CLEAR_TOP reuses an existing MainMenu in the back stack and clears the activities above
		// it; finish also ends this one.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish();
	}
	
	/**
	 * View report 
	 * Display created CSV file in appropriate app
	 * 
	 * @param view
	 * 		The current activity's view
	 */
	public void viewReport(View view){
		// Must match the folder and name doInBackground writes to; if no export has run yet the
		// file may not exist.
		File outputFile = new File(Environment.getExternalStorageDirectory()+"/Trac", "TracExport.csv");
		Intent intent = new Intent();
	    intent.setAction(android.content.Intent.ACTION_VIEW);
	    intent.setDataAndType(Uri.fromFile(outputFile), "text/csv");
	    // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);		   
	}	
	
	/**
	 * Inner class, so all three steps use the enclosing activity's views, datasource, prefs and
	 * tracker; only doInBackground runs off the UI thread.
	 */
	private class createCSV extends AsyncTask<String, String, String> {
		
		//Before running code in seperate thread
	    @Override
	    protected void onPreExecute() {
	        
			super.onPreExecute();
			
			// Runs on the UI thread before the background work, so the hidden form cannot be
			// pressed again while the file is written.
			findViewById(R.id.titleBar).setVisibility(View.GONE);
			findViewById(R.id.mainScrollView).setVisibility(View.GONE);
			findViewById(R.id.screen_wait).setVisibility(View.VISIBLE);
			
			//Fonts
			Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
			
			TextView progressView = (TextView)findViewById(R.id.waitText);
			progressView.setTypeface(tf2);
					
	    }
	 
	    //Create CSV file
	    @Override
	    protected String doInBackground(String... urls) {
		
			File folder = new File(Environment.getExternalStorageDirectory()
					+ "/Trac");
	 
			if (!folder.exists()) {
				folder.mkdir();
			}
	 
	     	filename = folder.toString() + "/" + "TracExport.csv";
	     
		    // Try-with-resources closes the writer, flushing its rows, on success and on failure
		    // alike; any exception from opening, querying or writing ends the export in the catch
		    // below.
		    try (CSVWriter writer = new CSVWriter(new FileWriter(filename))) { // closed on every path
		    	
		    	// Column order here fixes the index of every value in entries1 below; the two
		    	// arrays must stay aligned at 25 slots.
		    	String[] entries = new String[25];
		    	entries[0]="Date";
				entries[1]="ref No";
				entries[2]="DOB";
				entries[3]="Sex";
				entries[4]="ASA";		
				entries[5]="Priority";
				entries[6]="Specialty";
				entries[7]="Start";
				entries[8]="Finish";
				entries[9]="Anaesthetic 1";
				entries[10]="Procedure 1";
				entries[11]="Procedure 2";
				entries[12]="Procedure 3";
				entries[13]="Incident 1";
				entries[14]="Incident 2";
				entries[15]="Incident 3";
				entries[16]="Supervision";
				entries[17]="Operation";
				entries[18]="Notes";
				entries[19]="User 1";
				entries[20]="User 2";
				entries[21]="Anaesthetic 2";
				entries[22]="Age";
				entries[23]="Trainee ID";
				entries[24]="GMC No";
				writer.writeNext(entries);
				
				List<Encounter> values = datasource.getAllEncounters();
				
			    for (int i=0; i<values.size(); i++)
			    {	
			    	Encounter output = values.get(i);
					
					//GA
					String asa = "";
					String priority="";
					String specialty="";
					String anaesthetic1 = "";
					String operation = "";
					String supervision = "";
					String notes = "";
					List<GA> opGAs = datasource.getGAByEncounter(String.valueOf(output.getId()));
					for(int n=0; n<opGAs.size(); n++){
						GA opGA = opGAs.get(n);		
						
						//Pull most important factors
						if(specialty.equals("")){specialty = opGA.getSpecialty();}
						if(operation.equals("")){operation = opGA.getProcedure();}
						if(priority.equals("")){priority = opGA.getPriority();}
						if(asa.equals("")){asa = opGA.getASA();}
						if(anaesthetic1.equals("")){anaesthetic1 = opGA.getAirway();}
						if(supervision.equals("")){supervision = opGA.getSupervision();}
						if(notes.equals("")){notes = opGA.getNotes();}
						
					}
					
					//Procedures - first three only
					String procedure1 = "";
					String procedure2 = "";
					String procedure3 = "";
		    		// Fills up to three slots in list order; a later entry lands only in the first
		    		// slot still empty. Four entries P, Q, R, S give P, Q, R, and S is dropped.
		    		List<Procedure> Ops = datasource.getProceduresByCriteria(String.valueOf(output.getId()),"Procedure","");
					for (int n=0; n<Ops.size(); n++){
						Procedure Op = Ops.get(n);						
						if(procedure1.equals("")){procedure1 = Op.getProcedure();}
						else if(procedure2.equals("")){procedure2 = Op.getProcedure();}
						else if(procedure3.equals("")){procedure3 = Op.getProcedure();}
					}
					
					//Incidents/OOH - first three only
					String incident1 = "";
					String incident2 = "";
					String incident3 = "";
					// Same three-slot filling as the procedures above, for entries of type
					// Incident.
					List<Procedure> OOHs = datasource.getProceduresByCriteria(String.valueOf(output.getId()),"Incident","");
					for (int n=0; n<OOHs.size(); n++){
						Procedure OOH = OOHs.get(n);						
						if(incident1.equals("")){incident1 = OOH.getProcedure();}
						else if(incident2.equals("")){incident2 = OOH.getProcedure();}
						else if(incident3.equals("")){incident3 = OOH.getProcedure();}
					}
					
					//Regional - first one only
					String anaesthetic2 = "";
					List<Procedure> RAs = datasource.getProceduresByCriteria(String.valueOf(output.getId()),"Regional","");
					for (int n=0; n<RAs.size(); n++){
						Procedure RA = RAs.get(n);						
						// Keeps only the first non-empty Regional entry; any later ones are not
						// exported.
						if(anaesthetic2.equals("")){anaesthetic2 = RA.getProcedure();}
					}
					                                    
					//Write row
			         String entries1[] = new String[25];
			         entries1[0]=output.getStartDate();
			         entries1[1]=output.getMRN();
			         entries1[2]=output.getDOB();
			         entries1[3]=output.getSex();
			         entries1[4]=asa;		
			         entries1[5]=priority;
			         entries1[6]=specialty;
			         entries1[7]=output.getStartTime();
			         entries1[8]=output.getEndTime();
			         entries1[9]=anaesthetic1;
			         entries1[10]=procedure1;
			         entries1[11]=procedure2;
			         entries1[12]=procedure3;
			         entries1[13]=incident1;
			         entries1[14]=incident2;
			         entries1[15]=incident3;
			         entries1[16]=supervision;
			         entries1[17]=operation;
			         entries1[18]=notes;
			         // The User 1 and User 2 columns are always written empty.
			         entries1[19]="";
			         entries1[20]="";
			         entries1[21]=anaesthetic2;
			         entries1[22]=output.getAge();
			         // The column headed Trainee ID receives the encounter's getLocation value.
			         entries1[23]=output.getLocation();
			         // Read from the same preferences EditDetails saves to, so every row carries
			         // the same value, or "" if none was saved.
			         entries1[24]=prefs.getString("gmc", "");				
				     // CSVWriter quotes each value and escapes embedded quotes, so commas or line
				     // breaks in notes stay inside their column.
				     writer.writeNext(entries1);
			     
			    }
		    	
		    }catch(Exception e){
		    	e.printStackTrace();
		    	// null is the failure signal onPostExecute checks; a partly written file may
		    	// remain on storage.
		    	return null; // onPostExecute shows the form again
		    }
	        
	        // Any non-null result counts as success in onPostExecute.
	        return "";
	    }
	 
	    //While doInBackground is running:
	    @Override
	    protected void onProgressUpdate(String... progress) {                        
	    	
	    }
	 
	    //After doInBackground has finished
	    @Override
	    protected void onPostExecute(String result) {
	    	
	    	// Sent after every run, whether the export succeeded or failed.
	    	easyTracker.send(MapBuilder
				    .createEvent("Database",     // Event category (required)
				                 "Export",  // Event action (required)
				                 "CSV",   // Event label
				                 null)            // Event value
				    .build());
	        	        
	        findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
			// On failure the form comes back; on success the success screen replaces it, leaving
			// the form hidden.
			findViewById(R.id.mainScrollView).setVisibility(result == null ? View.VISIBLE : View.GONE);
	        findViewById(R.id.screen_success).setVisibility(result == null ? View.GONE : View.VISIBLE);
	        findViewById(R.id.screen_wait).setVisibility(View.GONE);
	        if (result == null) Toast.makeText(getApplicationContext(), "Export failed", Toast.LENGTH_SHORT).show();

	    }
	}
	
}
