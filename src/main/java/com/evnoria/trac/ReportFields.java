/*
 * Collects report filter choices and sends them back to the calling screen as result extras. The
 * "requestId" extra picks a mode: "2" shows only the date range, "3" lists specialties and "4"
 * lists locations from the data source as toggle buttons, while other values hide none of the
 * three sections. The activity implements OnDateSetListener, and onDateSet writes the chosen date
 * to the start or end fields according to activeButton, which the opening button sets and which is
 * saved across recreation. setDates, setSpecialties and setLocations check the choices, set
 * RESULT_OK with the values and finish, and the data source is opened in onCreate and closed in
 * onDestroy.
 */
package com.evnoria.trac;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReportFields extends FragmentActivity implements DatePickerDialog.OnDateSetListener {
	
	Button setDates, startDate, endDate;
	Button setSpecialties, setLocations;
	/**
	 * Picker values with a zero-based month as in Calendar (0 is January), so every display adds
	 * 1; a zero here is treated as unset and onCreate replaces it with today.
	 */
	private int pickerStartDay = 0;
	private int pickerStartMonth = 0;
	private int pickerStartYear = 0;
	private int pickerEndDay = 0;
	private int pickerEndMonth = 0;
	private int pickerEndYear = 0;
	/**
	 * Null until a date is picked; the start holds "yyyy/MM/dd/00/00" and the end
	 * "yyyy/MM/dd/23/59", so the range covers whole days.
	 */
	String returnStartDate, returnEndDate;
	/**
	 * "start" or "end"; tells onDateSet which pair of fields and which button the picked date
	 * belongs to.
	 */
	String activeButton;
	
	/**
	 * Tag text of each toggled-on button, in the order chosen; the toggle methods check contains
	 * before adding, so no entry appears twice.
	 */
	ArrayList<String> selectedSpecialties = new ArrayList<String>();
	ArrayList<String> selectedLocations = new ArrayList<String>();
	Drawable yes, no;
	
	SharedPreferences prefs;
	private EncountersDataSource datasource;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The picker that was open is kept across recreation for onDateSet.
	    if (savedInstanceState != null) activeButton = savedInstanceState.getString("activeButton");
		// The layout is set after activeButton is restored, so a picker result arriving after
		// recreation still finds its target.
		setContentView(R.layout.report_fields);
		
		// Mode selector from the caller, compared as a string.
		String requestId = getIntent().getStringExtra("requestId");
		
		setSpecialties = (Button) findViewById(R.id.setSpecialties);
		setLocations = (Button) findViewById(R.id.setLocations);
		setDates = (Button) findViewById(R.id.setDates);
		
		startDate = (Button) findViewById(R.id.start_date);
		endDate = (Button) findViewById(R.id.end_date);
		
		prefs = getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);
		
		datasource = new EncountersDataSource(this);
		// Opened before the export queries used in modes "3" and "4".
		datasource.open();
		
		yes = getResources().getDrawable(R.drawable.card_select_yes);
		no = getResources().getDrawable(R.drawable.card_select_no);
		
		LinearLayout specialtySelectLayout = (LinearLayout) findViewById(R.id.specialtySelectLayout);
		LinearLayout locationSelectLayout = (LinearLayout) findViewById(R.id.locationSelectLayout);
		LinearLayout dateSetLayout = (LinearLayout) findViewById(R.id.dateSetLayout);
		
		// Hide Specialty and Location, if requestId = 2
		if(requestId.equals("2")) {
			// Date-only mode hides both list sections.
			specialtySelectLayout.setVisibility(View.GONE);
			locationSelectLayout.setVisibility(View.GONE);
		}
		
		// Show Specialties, if requestId = 3
		
		if(requestId.equals("3")) {
			// Specialty mode hides the date and location sections and fills the list below.
			dateSetLayout.setVisibility(View.GONE);
			locationSelectLayout.setVisibility(View.GONE);
			
			List<String> options = datasource.export_getSpecialties("", "0", "7265894400");
			
			LinearLayout outputContainer = (LinearLayout) findViewById(R.id.outputContainer);
			
			for(int i=0;i<options.size();i++) {
				// Inflated with attachToRoot false and added explicitly, so each card is added
				// exactly once.
				View view = getLayoutInflater().inflate(R.layout.report_specialty_append, outputContainer, false);
				// The tag carries the specialty name that specialtySelect reads back when the card
				// is tapped.
				view.findViewById(R.id.specialtyCard).setTag(options.get(i));
				Button b = (Button) view.findViewById(R.id.specialtyCard);
				b.setText(options.get(i));
				outputContainer.addView(view);
			}
		}
		// Show Locations, if requestId = 4
		
		if(requestId.equals("4")) {
			// Location mode mirrors the specialty mode, using the location layouts and card id.
			dateSetLayout.setVisibility(View.GONE);
			specialtySelectLayout.setVisibility(View.GONE);
			
			List<String> options = datasource.export_getLocations("", "0", "7265894400");
			
			LinearLayout outputContainer = (LinearLayout) findViewById(R.id.locationOutputContainer);
			
			for(int i=0;i<options.size();i++) {
				View view = getLayoutInflater().inflate(R.layout.report_location_append, outputContainer, false);
				// The tag carries the location name that locationSelect reads back.
				view.findViewById(R.id.locationCard).setTag(options.get(i));
				Button b = (Button) view.findViewById(R.id.locationCard);
				b.setText(options.get(i));
				outputContainer.addView(view);
			}
		}
		
		// Set Typefaces
		Typeface.createFromAsset(getAssets(), "fonts/disco.ttf");
		// Applied to the three buttons that return a result.
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
		setDates.setTypeface(tf2);
		setSpecialties.setTypeface(tf2);
		setLocations.setTypeface(tf2);
		
		// Calendar.MONTH is zero-based, matching the picker fields.
		Calendar c = Calendar.getInstance();
	    int currentYear = c.get(Calendar.YEAR);
	    int currentMonth = c.get(Calendar.MONTH);
	    int currentDay = c.get(Calendar.DAY_OF_MONTH);
	    
	    // Each unset field falls back to today, so a picker opens on the current date until one is
	    // chosen.
	    if(pickerStartDay == 0) {
	    	pickerStartDay = currentDay;
	    }
	    if(pickerStartMonth == 0) {
	    	pickerStartMonth = currentMonth;
	    }
	    if(pickerStartYear == 0) {
	    	pickerStartYear = currentYear;
	    }
	    
	    if(pickerEndDay == 0) {
	    	pickerEndDay = currentDay;
	    }
	    if(pickerEndMonth == 0) {
	    	pickerEndMonth = currentMonth;
	    }
	    if(pickerEndYear == 0) {
	    	pickerEndYear = currentYear;
	    }
		
	}
	
	// Releases the database handle opened in onCreate.
	@Override
	public void onDestroy() {
		super.onDestroy();
		datasource.close();
	}
	
	// Select start date
	public void exportStartDate(View v) {
		// Set before the dialog is shown so onDateSet knows the picked date is the start.
		activeButton = "start";
		
		DatePickerFragment newFragment = new DatePickerFragment();
		
		Bundle args = new Bundle();
		// The dialog opens on the last chosen start date, or today if none was chosen.
		args.putInt("day", pickerStartDay);
		args.putInt("month", pickerStartMonth);
		args.putInt("year", pickerStartYear);
		newFragment.setArguments(args);
		
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}
	
	// Select end date
	public void exportEndDate(View v) {
		// Marks the end button as the target of the next onDateSet.
		activeButton = "end";
		
		DatePickerFragment newFragment = new DatePickerFragment();
		
		Bundle args = new Bundle();
		args.putInt("day", pickerEndDay);
		args.putInt("month", pickerEndMonth);
		args.putInt("year", pickerEndYear);
		newFragment.setArguments(args);
		
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves which picker was open so onCreate can restore it before the dialog reports a date.
		outState.putString("activeButton", activeButton);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Store the date chosen by the user
		if(activeButton.equals("start")) {
			// Set start date
			pickerStartDay = day;
			pickerStartMonth = month;
			pickerStartYear = year;
			// Shows the date as dd/MM/yyyy: day 5 with month 2 is shown as "05/03" followed by the
			// year.
			startDate.setText(String.format("%02d", pickerStartDay) + "/" + String.format("%02d", pickerStartMonth + 1) + "/" + pickerStartYear);
			
			// Format return time (yyyy/MM/dd/00/00)
			returnStartDate = pickerStartYear + "/" + String.format("%02d", pickerStartMonth + 1) + "/" + String.format("%02d", pickerStartDay) + "/00/00";
		}
		// Checked separately from "start", so only the pair named by activeButton is changed.
		if(activeButton.equals("end")) {
			// Set end date
			pickerEndDay = day;
			pickerEndMonth = month;
			pickerEndYear = year;
			// The end date is shown in the same dd/MM/yyyy format as the start.
			endDate.setText(String.format("%02d", pickerEndDay) + "/" + String.format("%02d", pickerEndMonth + 1) + "/" + pickerEndYear);
			
			// Format return time (yyyy/MM/dd/23/59)
			returnEndDate = pickerEndYear + "/" + String.format("%02d", pickerEndMonth + 1) + "/" + String.format("%02d", pickerEndDay) + "/23/59";
		}
	}
	
	/**
	 * Both return strings must be set and non-empty, otherwise a toast asks for them and the
	 * screen stays open; the display strings are rebuilt from the picker fields.
	 */
	public void setDates(View view) {
		if(returnStartDate == "" || returnStartDate == null || returnStartDate.equals("") || returnEndDate == "" || returnEndDate == null || returnEndDate.equals("")) {
			Toast.makeText(getApplicationContext(), "Please set both start and end date", Toast.LENGTH_SHORT).show();
		} else {
			Intent returnIntent = new Intent();

			returnIntent.putExtra("returnStartDate", returnStartDate);
			returnIntent.putExtra("returnEndDate", returnEndDate);
			
			returnIntent.putExtra("displayStartDate", String.format("%02d", pickerStartDay) + "/" + String.format("%02d", pickerStartMonth + 1) + "/" + pickerStartYear);
			returnIntent.putExtra("displayEndDate", String.format("%02d", pickerEndDay) + "/" + String.format("%02d", pickerEndMonth + 1) + "/" + pickerEndYear);
			setResult(RESULT_OK,returnIntent);
			
			finish();	
		}
	}
	
	public void specialtySelect(View v) {
		Button b = (Button) v.findViewById(R.id.specialtyCard);
		Object tag = b.getTag();
		b.getCompoundDrawables();
		
		// tag + "" turns the tag into text; a selected card is switched to the "no" icon and
		// removed, an unselected one to the "yes" icon and added.
		if(selectedSpecialties.contains(tag + "")) {
			b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_select_no, 0, 0, 0);
			selectedSpecialties.remove(tag + "");
		} else {
			b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_select_yes, 0, 0, 0);
			selectedSpecialties.add(tag + "");
		}
		
	}
	
	public void setSpecialties(View view) {
		// Joins the names with "###" and cuts the final separator: ["A", "B"] becomes "A###B###"
		// and then "A###B"; with no selection a toast is shown and the screen stays open.
		if(selectedSpecialties.size()>0) {
			Intent returnIntent = new Intent();
			
			String returnSelectedSpecialties = "";
			
			for(String specialty : selectedSpecialties) {
				returnSelectedSpecialties = returnSelectedSpecialties + specialty + "###";
			}
			
			// Remove "###" from last specialty item
			returnSelectedSpecialties = returnSelectedSpecialties.substring(0, returnSelectedSpecialties.length()-3);

			returnIntent.putExtra("returnSelectedSpecialties", returnSelectedSpecialties);
			setResult(RESULT_OK,returnIntent);
			
			finish();	
		} else {
			Toast.makeText(getApplicationContext(), "Please select at least one specialty", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void locationSelect(View v) {
		Button b = (Button) v.findViewById(R.id.locationCard);
		Object tag = b.getTag();
		b.getCompoundDrawables();
		
		// Same toggle rule as specialtySelect, applied to the selected location list.
		if(selectedLocations.contains(tag + "")) {
			b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_select_no, 0, 0, 0);
			selectedLocations.remove(tag + "");
		} else {
			b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_select_yes, 0, 0, 0);
			selectedLocations.add(tag + "");
		}
		
	}
	
	public void setLocations(View view) {
		// Joined the same way as specialties, e.g. ["X"] gives "X###" trimmed to "X".
		if(selectedLocations.size()>0) {
			Intent returnIntent = new Intent();
			
			String returnSelectedLocations = "";
			
			for(String location : selectedLocations) {
				returnSelectedLocations = returnSelectedLocations + location + "###";
			}
			
			// Remove "###" from last location item
			returnSelectedLocations = returnSelectedLocations.substring(0, returnSelectedLocations.length()-3);

			returnIntent.putExtra("returnSelectedLocations", returnSelectedLocations);
			setResult(RESULT_OK,returnIntent);
			
			finish();	
		} else {
			Toast.makeText(getApplicationContext(), "Please select at least one location", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void goBack(View view) {
		// Finishes without setResult, so the caller receives RESULT_CANCELED and no data.
		this.finish();
	}
}
