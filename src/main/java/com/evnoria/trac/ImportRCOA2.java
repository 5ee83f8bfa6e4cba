/*
 * Lets the user pick a CSV file, either through a folder browser over phone storage or through the
 * Dropbox chooser, and imports its rows into the encounters database on a background task. The
 * browser keeps its position in shared fields: path, pathStack and firstLvl say where it is, and
 * loadFileList turns that into fileList and adapter, which onCreateDialog then reads. For this
 * reason loadFileList has to run before each showDialog, and removeDialog has to discard the
 * cached dialog so that it gets rebuilt. ParseCSVFile reads every row, checks that the header is
 * 24 or 25 columns wide, and maps each data row to an encounter, a GA record and procedure
 * records. While it works it shows a wait screen with progress, and at the end it shows a success
 * or failure screen that depends on the shared importError flag.
 */
package com.evnoria.trac;

import au.com.bytecode.opencsv.CSVReader;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.chooser.android.DbxChooser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ImportRCOA2 extends Activity {
	private EncountersDataSource datasource;
	
	private static final String TAG = "F_PATH";
    
    private Item[] fileList;
    /**
     * The browser starts at the external storage root. Entering a folder replaces this, and "Up"
     * trims the last folder name off the end.
     */
    private File path = new File(Environment.getExternalStorageDirectory() + "");
    private String chosenFile;
    /**
     * Dialog id passed to showDialog and removeDialog. It is the only case onCreateDialog handles.
     */
    private static final int DIALOG_LOAD_FILE = 1000;
	
	private DbxChooser mChooser;
	/**
	 * Request code for the Dropbox chooser. onActivityResult matches a returning result against
	 * it.
	 */
	static final int DBX_CHOOSER_REQUEST = 0;
	
	TextView outputBox;
	
	String progressPercent;
	Button submitButton, importType;
    final Context context = this;
    String fileName,fileExtension;
    Uri fileLink;
    
    /**
     * Set true by the background task when reading fails, when nothing is read, or when the header
     * width is out of range. onPostExecute chooses the failure or success screen from it.
     */
    Boolean importError = false;
    
    ListAdapter adapter;
    EasyTracker easyTracker;
    
    /**
     * Holds one folder name for each level entered below the starting folder. "Up" pops the last
     * one and cuts it off path.
     */
    ArrayList<String> pathStack = new ArrayList<String>();
    
    /**
     * True while the browser is at the starting folder. When it is false, loadFileList puts an
     * "Up" entry first.
     */
    private Boolean firstLvl = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_rcoa2);
        
		//Initialize Google Analytics
        easyTracker = EasyTracker.getInstance(this);
        
		//Instantiate database datasource
        datasource = new EncountersDataSource(this);
		// The data source stays open for the activity and is used by ParseCSVFile for every
		// insert.
		datasource.open();

        outputBox = (TextView) findViewById(R.id.waitText);
        
        //Dropbox loading
        mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
      //Set font
		Typeface.createFromAsset(getAssets(), "fonts/disco.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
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
	
	public void importPhone(View view) {
		// The list is rebuilt before the dialog is shown. removeDialog drops any cached dialog, so
		// onCreateDialog runs again with the new adapter.
		loadFileList();
		removeDialog(DIALOG_LOAD_FILE);
    	showDialog(DIALOG_LOAD_FILE);
    }
	
	public void importDropbox(View view) {
		// FILE_CONTENT asks for the file itself rather than a share link. The result comes back in
		// onActivityResult under DBX_CHOOSER_REQUEST.
		mChooser.forResultType(DbxChooser.ResultType.FILE_CONTENT).launch(this,DBX_CHOOSER_REQUEST); //Launch Dropbox
    }
	
	public void importDrive (View view) {
		Intent myIntent = new Intent(this, DriveGetFile.class);
		startActivityForResult(myIntent, 1);
    }	
	
	public void goBack(View view) {
        finish();
    }
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DBX_CHOOSER_REQUEST) { // DBX chooser
	        if (resultCode == Activity.RESULT_OK) {
	        	DbxChooser.Result result = new DbxChooser.Result(data);
	        	fileName = result.getName();
	        	// The extension is the text after the last dot: "log.2012.csv" gives "csv". A name
	        	// with no dot yields the whole name. The match ignores case, as the phone browser's
	        	// does, so "DATA.CSV" is accepted.
	        	String[] filenameArray = fileName.split("\\.");
	        	fileExtension = filenameArray[filenameArray.length-1];
	        	if (fileExtension.equalsIgnoreCase("csv")){
	        		// The link is passed on as a string. ParseCSVFile opens it with the content
	        		// resolver, just as it opens a file URI chosen on the phone.
	        		fileLink = result.getLink();
	        		ParseCSVFile task = new ParseCSVFile();
	        		task.execute(fileLink.toString());
	            } else {
	            	Toast.makeText(getApplicationContext(),
					            "Invalid file type", Toast.LENGTH_SHORT).show();
	            }
	        } 
		} else super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void goHome(View view){
    	Intent myIntent = new Intent(getApplicationContext(), MainMenu.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
        finish();
    }
	
	public void importTutorial(View view){
		String youtube = "http://youtu.be/d-DjKw24Pp0";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(youtube));
		startActivity(intent);
	}
	
	/**
	 * Pairs an entry name with a drawable id. toString returns the name, so ArrayAdapter shows it
	 * as the row text.
	 */
	private class Item {
		public String file;
		public int icon;
		public Item(String file, Integer icon) {
			this.file = file;
			this.icon = icon;
		}
		public String toString() {
	    	return file;
	    } 
	}

	/**
	 * Builds fileList and adapter for the current path, listing folders and CSV files, with "Up"
	 * first below the top level.
	 */
	private void loadFileList() {
		try {
			// Creates the folder if it is missing. A SecurityException is only logged, and the
			// listing goes on.
			path.mkdirs();
		}
		catch(SecurityException e) {
			Log.e(TAG, "unable to write on the sd card " );
		}
		if(path.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);
					// Accepts visible folders, plus visible files whose name ends in ".csv" in any
					// case. So "Data.CSV" is listed, but a hidden file is not.
					return (sel.isDirectory() && !sel.isHidden() || sel.isFile() && !sel.isHidden() && filename.toLowerCase().endsWith(".csv"));
				}
			};

			String[] fList = path.list(filter);
			// A folder that cannot be read lists as null, so it is shown empty.
			if (fList == null) fList = new String[0];
			this.fileList = new Item[fList.length];
			for(int i = 0; i < fList.length; i++) {
				fileList[i] = new Item(fList[i], R.drawable.file_icon);
				
				// Convert into file path
				File sel = new File(path, fList[i]);
				// Every entry starts with the file icon, and folders switch to the folder icon.
				if(sel.isDirectory()) {
					fileList[i].icon = R.drawable.directory_icon;
					Log.d("DIRECTORY", fileList[i].file);
				}
				else {
					Log.d("FILE", fileList[i].file);
				}
			}
			// Below the top level, each entry moves along one place and "Up" takes index 0. For
			// example, 3 entries become 4 with "Up" first.
			if(!firstLvl) {
				Item temp[] = new Item[fileList.length + 1];
				for(int i = 0; i < fileList.length; i++) {
					temp[i + 1] = fileList[i];
				}
				temp[0] = new Item("Up", R.drawable.directory_up);
				fileList = temp;
			}
		}
		else {
			Log.e(TAG, "path does not exist");
		}
		
		// The adapter wraps the array as it is at this point. getView reads the icon from fileList
		// at the same position, so both must stay in step until the next rebuild.
		adapter = new ArrayAdapter<Item>(this, 
					android.R.layout.select_dialog_item, android.R.id.text1,
					fileList) {
			
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// creates view
						View view = super.getView(position, convertView, parent);
						TextView textView = (TextView) view.findViewById(android.R.id.text1);
						// put the image on the text view
						textView.setCompoundDrawablesWithIntrinsicBounds(fileList[position].icon, 0, 0, 0);
		
						// add margin between image and text (support various screen densities)
						int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
						// Converts 5 dp to pixels with rounding. A density of 1.5 gives 7.5 + 0.5
						// = 8 pixels.
						textView.setCompoundDrawablePadding(dp5);
		
						return view;
					}
				};
	}
	
	
	/**
	 * Called through showDialog when no cached dialog exists. If nothing has been loaded it
	 * returns an empty dialog; otherwise it shows the list itself with builder.show and returns
	 * that dialog.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if(fileList == null) {
			Log.e(TAG, "No files loaded");
			dialog = builder.create();
			return dialog;
		}

		switch(id) {
			case DIALOG_LOAD_FILE:
				builder.setTitle("Choose your file");

				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which indexes fileList in the adapter's order, so "Up", when present, is
						// index 0.
						chosenFile = fileList[which].file;		//get the name of condensed chosen file
						File sel = new File(path + "/" + chosenFile);	//instantiate the entire filename of the chosen file, including full path
						
						//If user clicked on a folder, process it here
						if (sel.isDirectory()) {
							// Entering a folder records its name, moves path into it, and rebuilds
							// the list before the dialog is shown again.
							firstLvl = false;
							pathStack.add(chosenFile);
							
							//redraw the file list window at the new file path level
							fileList = null;
							path = new File(sel + "");
							loadFileList();
							removeDialog(DIALOG_LOAD_FILE);
							showDialog(DIALOG_LOAD_FILE);
							Log.d(TAG, path.getAbsolutePath());
						}
						//if the user selected to backup 1 level up the tree
						else if(chosenFile.equalsIgnoreCase("up") && !sel.exists()) {
							
							// This branch is taken only when no real entry named "up" exists in
							// the folder. It pops the last folder name and cuts path at its last
							// occurrence, so "/sdcard/a/b" with "b" becomes "/sdcard/a/".
							String folderName = pathStack.remove(pathStack.size()-1);

							//remove the folder name from the absolute path by duping the path and re-laying it in, without the target folder
							path = new File(path.toString().substring(0, path.toString().lastIndexOf(folderName)));
							
							fileList = null;
							// An empty stack means the browser is back at the starting folder, so
							// the "Up" entry is no longer added.
							if (pathStack.isEmpty()) firstLvl = true;
							//redraw the file list window at the new file path level
							loadFileList();
							removeDialog(DIALOG_LOAD_FILE);
							showDialog(DIALOG_LOAD_FILE);
							Log.d(TAG, path.getAbsolutePath());

						}
						//Else we are dealing with a file - so import it.
						else{
							// Any other choice is a CSV file. Its file URI is handed to the
							// background import.
							Uri fileLink = Uri.fromFile(new File(path + "/" + chosenFile));
				    		ParseCSVFile task = new ParseCSVFile();
				    		task.execute(fileLink.toString());
						}
					}
				});
				break;
		}
		dialog = builder.show();
		
		return dialog;
	}

    
    
    
	/**
	 * Takes one URI string and publishes progress strings. It returns the last progress text,
	 * which onPostExecute does not use.
	 */
	private class ParseCSVFile extends AsyncTask <String, String, String> {
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TracDebug","Starting Pre-Execute");
            // Runs on the UI thread before doInBackground. It hides the title and the main content
            // and shows the wait screen.
            findViewById(R.id.titleBar).setVisibility(View.GONE);
    		findViewById(R.id.mainScrollView).setVisibility(View.GONE);
    		findViewById(R.id.screen_wait).setVisibility(View.VISIBLE);
            //Set font
            Typeface face=Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
            TextView progressView = (TextView) findViewById(R.id.waitText);
            progressView.setTypeface(face);
            Log.d("TracDebug","Finish Pre-Execute");
		}
        @Override
        protected String doInBackground(String... urls) {
            Log.d("TracDebug","Background thread");
            
            
            // openInputStream handles both the file URIs from the phone browser and the links from
            // Dropbox.
            Uri myUri = Uri.parse(urls[0]);
            Log.d("TracDebug","Start import");
            List<String[]> list = new ArrayList<String[]>(); //root list containing all csv data
            try {
            	//Initialize Input Streams
				InputStream in = getContentResolver().openInputStream(myUri); 
				// Each record comes back as a String array of its comma-separated cells, and the
				// whole file is held in memory before any insert is made.
				CSVReader reader = new CSVReader(new InputStreamReader(in));
			    String nextLine[];
			    while ((nextLine = reader.readNext()) != null) {
			    	list.add(nextLine);
			    }	
			    reader.close();
			    Log.d("TracDebug","Finish csv import");
			} catch (IOException e) {
				// A failure to open or read the file marks the import as failed, so none of the
				// rows read so far are inserted.
				e.printStackTrace(); importError = true; //Set import error to true
				Log.d("TracDebug","Error importing csv");
			}
			
			if (list.isEmpty()) {
				importError = true; //Nothing was read
			} else {
				Log.d("TracDebug","Length "+list.get(0).length);
				// The header must have 24 or 25 columns, because data rows read up to column 23.
				// For example, 24 passes while 23 and 26 fail.
				if (list.get(0).length<=23 || list.get(0).length>25) {
					Log.d("TracDebug","Incorrect length");
					importError = true; //Set import error to true
				}
			}
            if (!importError) {
			    
				//Setup import process variables
				int totalRecords = list.size() - 1; // data rows, without the header
			    Log.d("TracDebug","List Size "+totalRecords);
			    
			    // Starts at 1 so the header row is not imported.
			    for (int i = 1;i<list.size();i++){
			    	// A row narrower than the 24 columns read below, such as a blank line, is skipped.
			    	if (list.get(i).length<=23) continue;
			    	String row_startDate = "";
			    	String row_startTime = "";
			    	String row_endTime = "";
			    	String row_location = "";
			    	String row_mrn = "";
			    	String row_dob = "";
			    	String row_age = "";
			    	String row_sex = "";
			    	
			    	// A blank cell leaves its field as "". Otherwise the untrimmed cell is kept.
			    	// Columns 0, 7, 8, 23, 1, 2, 22 and 3 fill the date, start time, end time,
			    	// location, mrn, dob, age and sex, and sex is upper-cased.
			    	if (list.get(i)[0].trim().length()>0) 	{row_startDate = list.get(i)[0];	}	Log.d("TracDebug","Done setting vars1");
			    	if (list.get(i)[7].trim().length()>0)	{row_startTime = list.get(i)[7];	}	Log.d("TracDebug","Done setting vars2");
			    	if (list.get(i)[8].trim().length()>0)	{row_endTime = list.get(i)[8];	} 		Log.d("TracDebug","Done setting vars3");
			    	if (list.get(i)[23].trim().length()>0)	{row_location = list.get(i)[23];	} 	Log.d("TracDebug","Done setting vars4");
			    	if (list.get(i)[1].trim().length()>0) 	{row_mrn = list.get(i)[1];		} 	Log.d("TracDebug","Done setting vars5");
			    	if (list.get(i)[2].trim().length()>0) 	{row_dob = list.get(i)[2];	}		Log.d("TracDebug","Done setting vars6");
			    	if (list.get(i)[22].trim().length()>0) 	{row_age = list.get(i)[22]; 	}		Log.d("TracDebug","Done setting vars7");
			    	if (list.get(i)[3].trim().length()>0) 	{row_sex = list.get(i)[3].toUpperCase(); 	}Log.d("TracDebug","Done setting vars");
					
					int importStartDay;
					int importStartMonth;
					int importStartYear;
					// The date is read as day/month/year. A part that is missing or not a number
					// takes the same default as an empty one.
					String[] dateSplit = row_startDate.split("/");
					int importStartHour;
					int importStartMin;
					// The times are split on ":" into hour and minute.
					String[] startSplit = row_startTime.split(":");
					int importEndHour;
					int importEndMin;
					String[] endSplit = row_endTime.split(":");
					
					
					if (row_startDate.length()>0) {
						//Parse date and time values and check if they are null or empty
						if (!dateSplit[0].matches("\\d+")){importStartDay=1;		} else {importStartDay =  Integer.parseInt(dateSplit[0]);	}
						if (dateSplit.length<2||!dateSplit[1].matches("\\d+")){importStartMonth=1;		} else {importStartMonth =Integer.parseInt(dateSplit[1]);	}
						if (dateSplit.length<3||!dateSplit[2].matches("\\d+")){importStartYear=1900;	} else {importStartYear = Integer.parseInt(dateSplit[2]);	}
					} else {
						importStartDay=1;
						importStartMonth=1;
						importStartYear=1900;
					}
					if (row_startTime.length()>0) {
						// A missing or non-numeric hour or minute becomes 0. For example, "9:7"
						// gives 9 and 7, while "9h" gives hour 0 and minute 0.
						if (!startSplit[0].matches("\\d+")){importStartHour=0;} 	else {importStartHour =  Integer.parseInt(startSplit[0]);	}
						if (startSplit.length<2||!startSplit[1].matches("\\d+")){importStartMin=0;} 	else {importStartMin =  Integer.parseInt(startSplit[1]);		}
					}else {
						importStartHour=0;
						importStartMin=0;
					}
					if (row_endTime.length()>0){
						if (!endSplit[0].matches("\\d+")) 	{importEndHour=0;} 	else {importEndHour =  Integer.parseInt(endSplit[0]);		}
						if (endSplit.length<2||!endSplit[1].matches("\\d+")) 	{importEndMin=0;} 	else {importEndMin =  Integer.parseInt(endSplit[1]);		}
					}else {
						importEndHour=0;
						importEndMin=0;
					}
					
					// Builds year/month/day/hour/minute with zero padding, so 5 March 2012 at 9:07
					// gives "2012/03/05/09/07".
					String unix = (importStartYear+"/"+String.format("%02d",importStartMonth)+"/"+String.format("%02d",importStartDay)+"/"+String.format("%02d",importStartHour)+"/"+String.format("%02d",importStartMin));
					Log.d("TracDebug","Time processing done "+unix);
					
					// The display date and times are zero-padded as AddRecord stores them: the same
					// values give "05/03/2012" and "09:07".
					long insertedId = datasource.createEncounter(unix,String.format("%02d",importStartDay)+"/"+String.format("%02d",importStartMonth)+"/"+importStartYear,String.format("%02d",importStartHour)+":"+String.format("%02d",importStartMin),String.format("%02d",importEndHour)+":"+String.format("%02d",importEndMin),row_location,row_mrn,row_dob,row_age,row_sex).getId();
					Log.d("TracDebug","Encounter created");
					// Attaches a GA record to the new encounter by its id as a string, using
					// columns 6, 17, 5, 4, 9, 16 and 18, with an empty value in between.
					datasource.createGA(String.valueOf(insertedId),list.get(i)[6],list.get(i)[17],list.get(i)[5],list.get(i)[4],list.get(i)[9],list.get(i)[16],"",list.get(i)[18]);
					// Column 21 adds a "Regional" procedure, 10 to 12 add procedures and 13 to 15
					// add incidents, each only when non-empty.
					if (!list.get(i)[21].equals("")) {
						datasource.createProcedure(String.valueOf(insertedId),"Regional","",list.get(i)[21],"","");
					}
			        if (!list.get(i)[10].equals(null)&&!list.get(i)[10].equals("")) {
			        	datasource.createProcedure(String.valueOf(insertedId),"Procedure","",list.get(i)[10],"","");
			        }
			        if (!list.get(i)[11].equals(null)&&!list.get(i)[11].equals("")) {
			        	datasource.createProcedure(String.valueOf(insertedId),"Procedure","",list.get(i)[11],"","");
			        }
			        if (!list.get(i)[12].equals(null)&&!list.get(i)[12].equals("")) {
			        	datasource.createProcedure(String.valueOf(insertedId),"Procedure","",list.get(i)[12],"","");
			        }
			        if (!list.get(i)[13].equals(null)&&!list.get(i)[13].equals("")) {
			        	datasource.createProcedure(String.valueOf(insertedId),"Incident","",list.get(i)[13],"","");
			        }
			        if (!list.get(i)[14].equals(null)&&!list.get(i)[14].equals("")) {
			        	datasource.createProcedure(String.valueOf(insertedId),"Incident","",list.get(i)[14],"","");
			        }
			        if (!list.get(i)[15].equals(null)&&!list.get(i)[15].equals("")) {
			        	datasource.createProcedure(String.valueOf(insertedId),"Incident","",list.get(i)[15],"","");
			        }

			        // The header row is not counted, so 10 data rows end on "10/10".
			        progressPercent = i+"/"+totalRecords+"\n"+"Records Imported";
			        Log.d("TracDebug",i+"/"+totalRecords+" Records imported");
		        	// Triggers onProgressUpdate on the UI thread. Rows skipped as too narrow
		        	// publish nothing.
		        	publishProgress(progressPercent);
			    }
			    if (list.size()==1){
			    	//TO DO Add empty file detection block here
			    }
            }
            return progressPercent;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            // Reads the shared field, which the loop sets just before each publishProgress.
            outputBox.setText(progressPercent);
        }
        @Override
        protected void onPostExecute(String result) {
            Log.d("TracDebug","Starting post-execute");
            // Resets the wait text for the next import, while the wait screen itself is hidden.
            outputBox.setText("PLEASE WAIT\nStarting Import");
            findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
    		// The main content stays hidden after the import, so only the title bar and the result
    		// screen are visible.
    		findViewById(R.id.mainScrollView).setVisibility(View.GONE);
    		findViewById(R.id.screen_wait).setVisibility(View.GONE);
    		
    		if (importError) {
    			findViewById(R.id.screen_failure).setVisibility(View.VISIBLE); 
    		} else {
    			findViewById(R.id.screen_success).setVisibility(View.VISIBLE); 
    		}
            
    		//Report back to Google Analytics
    		easyTracker.send(MapBuilder.createEvent("Database", "Import", "RCOA", null).build());
        }
    }
	
	
}
