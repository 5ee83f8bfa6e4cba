package com.evnoria.trac;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.doomonafireball.betterpickers.datepicker.DatePickerBuilder;
import com.doomonafireball.betterpickers.datepicker.DatePickerDialogFragment;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Form for adding one encounter or editing one. It is in edit mode when started with an
 * "insertedId" extra. It receives results from the calendar, radial time and DOB pickers.
 */
public class AddRecord extends FragmentActivity implements CalendarDatePickerDialog.OnDateSetListener,
		RadialTimePickerDialog.OnTimeSetListener,DatePickerDialogFragment.DatePickerDialogHandler   {

	private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_encounter";
	private static final String FRAG_TAG_DATE_PICKER_DOB = "fragment_date_picker_dob";

	String activeTimeButton;

	static final String TAG = "TracDebug";

	// define globals
	private EncountersDataSource datasource;
	Context context;
	Button dateButton;
	Button startTimeButton;
	Button endTimeButton;
	Button maleButton;
	Button femaleButton;
	Button location;
	EditText mrn;
	Button dob;
	EditText age;
	private static final String FRAG_TAG_TIME_PICKER_START = "StartTimePickerDialogFragment";
	private static final String FRAG_TAG_TIME_PICKER_END = "EndTimePickerDialogFragment";
	ScrollView mainScrollView;
	SharedPreferences prefs;

	// request id if its an edit
	String requestedIdGet;
	long requestedId;

	int activeDateDialog = 0;
	static final int DATE_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID2 = 2;

	int averagePatientAge = 0;

	Integer returnTag;

	// set variables for default values of picker
	int currentYear = 0;
	int currentMonth = 0;
	int currentDay = 0;
	int currentHour = 0;
	int currentMinute = 0;

	// local variables (updated when a picker value is set)
	private int pickerHour = 0;
	private int pickerMin = 0;
	private int pickerStartHour = 0;
	private int pickerStartMin = 0;
	private int pickerEndHour = 0;
	private int pickerEndMin = 0;
	private int pickerDay=0;
	private int pickerMonth=0;
	private int pickerYear=0;
	private int pickerDOBDay = 0;
	private int pickerDOBMonth=0;
	private int pickerDOBYear=0;


	String sex = "";

	int allEncounters = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The button that opened a picker is kept across recreation for onActivityResult.
		if (savedInstanceState != null) returnTag = (Integer) savedInstanceState.getSerializable("returnTag");
		setContentView(R.layout.addrecord);
		context = getApplicationContext();
	    datasource = new EncountersDataSource(this);
	    datasource.open();

	    // get average patient age from sql
	    averagePatientAge = datasource.getAverageAge();

	    requestedIdGet = getIntent().getStringExtra("insertedId");

	    // Only new records are counted against the free limit.
	    if(requestedIdGet == "null" || requestedIdGet == null || requestedIdGet=="" ){
	    	 // check if user has too many records and needs to get premium if not premium already
		    prefs = this.getSharedPreferences(
		    		"com.evnoria.trac", Context.MODE_PRIVATE);

		    // The record limit applies only when neither flag is set. Both default to false.
		    if(prefs.getBoolean("premium", false) == false && prefs.getBoolean("devmode", false) == false){
		    	//-- check how many records in table --//
		    	allEncounters = datasource.getCountOfEncounters();
		    	// Free users, who have neither premium nor devmode, are sent to Billing once they
		    	// have 25 or more encounters. Edits skip this check.
		    	if(allEncounters >= 25){
		    		// send to premium upgrade page
		    		Log.d(TAG, "User has over 25 records - will need to subscribe");
		    		// analytics event tracker for click
				  	EasyTracker easyTracker = EasyTracker.getInstance(this);
				  	easyTracker.send(MapBuilder.createEvent(
					  	"Encounters",     // Event category (required)
					  	"Patient",  // Event action (required)
					  	"Over 25 records",   // Event label
					  	null)            // Event value
					    .build()
					);
					Intent intent = new Intent(getApplicationContext(), Billing.class);
					startActivity(intent);
					finish();

		    	}
		    }
	    }



	    // init button variables
	    dateButton = (Button) findViewById(R.id.input_date);
	    startTimeButton = (Button) findViewById(R.id.input_start_time);
	    endTimeButton = (Button) findViewById(R.id.input_end_time);
	    maleButton= (Button) findViewById(R.id.input_sex_m);
	    femaleButton= (Button) findViewById(R.id.input_sex_f);

	    location = (Button) findViewById(R.id.input_location);
	    mrn = (EditText) findViewById(R.id.input_mrn);
	    dob = (Button) findViewById(R.id.input_dob);
	    age = (EditText) findViewById(R.id.input_age);

	    Typeface.createFromAsset(getAssets(), "fonts/disco.ttf");
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");

		// get elements

		Button b1 = (Button) findViewById(R.id.submitButton);

		// set fonts for buttons

		b1.setTypeface(tf2);
		maleButton.setTypeface(tf2);
		femaleButton.setTypeface(tf2);

		mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);

		// define current date

		Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        currentHour = c.get(Calendar.HOUR_OF_DAY);
        currentMinute = c.get(Calendar.MINUTE);


        // set current local variables if nothing there

        if(pickerDay == 0){pickerDay=currentDay;}
        if(pickerMonth == 0){pickerMonth=currentMonth;}
        if(pickerYear == 0){pickerYear=currentYear;}

        if(pickerDOBDay == 0){pickerDOBDay=currentDay;}
        if(pickerDOBMonth == 0){pickerDOBMonth=currentMonth;}
        if(pickerDOBYear == 0){pickerDOBYear=(currentYear -averagePatientAge);}

        if(pickerStartHour == 0){pickerStartHour=currentHour;}
        if(pickerStartMin == 0){pickerStartMin=currentMinute;}
        if(pickerEndHour == 0){pickerEndHour=currentHour;}
        if(pickerEndMin == 0){pickerEndMin=currentMinute;}

         //check for requestID
        requestedIdGet = getIntent().getStringExtra("insertedId");
        if(requestedIdGet == "null" || requestedIdGet == null || requestedIdGet=="" ){
        	//do nothing

        } else{

        	// set parse req glob id var
        	requestedId = Long.parseLong(requestedIdGet);

        	// requestedId comes from the "insertedId" extra. The stored strings fill the form,
        	// then are split into the picker fields so the dialogs open on the saved values.
        	Encounter encounter = datasource.getEncounter(requestedId);

        	// populate variables
        	String edit_startDate = encounter.getStartDate();
        	String edit_startTime = encounter.getStartTime();
        	String edit_endTime = encounter.getEndTime();
    		String edit_location = encounter.getLocation();
			String edit_mrn = encounter.getMRN();
			String edit_dob = encounter.getDOB();
			String edit_age = encounter.getAge();
			String edit_sex = encounter.getSex();


			// populate UI input boxes
			dateButton.setText(edit_startDate);
			startTimeButton.setText(edit_startTime);
			endTimeButton.setText(edit_endTime);
			location.setText(edit_location);
			mrn.setText(edit_mrn);
			dob.setText(edit_dob);
			age.setText(edit_age);

			// Only "M" and "F" select a button. Any other value leaves sex empty and both buttons
			// in their default colours.
			if(edit_sex.equals( "F" )) {  sex="F"; femaleButton.setBackgroundColor(getResources().getColor(R.color.tertiary));
			maleButton.setBackgroundColor(getResources().getColor(R.color.customlightgrey));
			}
			if(edit_sex.equals( "M" )) {  sex="M"; maleButton.setBackgroundColor(getResources().getColor(R.color.secondary));
			femaleButton.setBackgroundColor(getResources().getColor(R.color.customlightgrey));
			}

			// IF PICKER HAS ANYTHING PREPOPULATE
			if(!edit_dob.equals("")){
				// populate the parts
				String[] edit_dobArray = edit_dob.split("/");
				// Stored as dd/MM/yyyy, so "07/03/1985" gives day 7, month index 2 and year 1985.
				// Text that isn't a number, or has fewer than three parts, throws.
				pickerDOBDay = Integer.parseInt(edit_dobArray[0]);
				pickerDOBMonth = Integer.parseInt(edit_dobArray[1]) -1; // minus one because of how dateTimePickers count months as 0
				pickerDOBYear = Integer.parseInt(edit_dobArray[2]);
			}

			// IF PICKER HAS ANYTHING PREPOPULATE
			if(!edit_startDate.equals("")){
				// populate the parts
				String[] edit_dateArray = edit_startDate.split("/");
				pickerDay = Integer.parseInt(edit_dateArray[0]);
				pickerMonth = Integer.parseInt(edit_dateArray[1]) -1; // minus one because of how dateTimePickers count months as 0
				pickerYear = Integer.parseInt(edit_dateArray[2]);
			}
			if(!edit_startTime.equals("")){
				// populate the parts
				String[] edit_startTimeArray = edit_startTime.split(":");
				// Times are stored as 24-hour HH:mm, so "09:05" gives hour 9 and minute 5.
				pickerStartHour = Integer.parseInt(edit_startTimeArray[0]);
				pickerStartMin = Integer.parseInt(edit_startTimeArray[1]);
			}

			if(!edit_endTime.equals("")){
				// populate the parts
				String[] edit_endTimeArray = edit_endTime.split(":");
				pickerEndHour = Integer.parseInt(edit_endTimeArray[0]);
				pickerEndMin = Integer.parseInt(edit_endTimeArray[1]);
			}

			// set text of button to update
			b1.setText("UPDATE RECORD");

			// set text of page title to "edit patient"
			TextView addPatientTitle = (TextView) findViewById(R.id.addPatientTitle);
			addPatientTitle.setText("Edit Patient Record");

		}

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

	// Releases the database handle opened in onCreate.
	@Override
	public void onDestroy() {
	  super.onDestroy();
	  datasource.close();
	}

	/** Called when the user clicks back button */
	  public void goBack(View view) {
		  finish();
	  }


	/** Called when the user clicks the Time button */
    public void showStartTimePickerDialog(View v) {
    	// Marks which button the shared onTimeSet callback should update.
    	activeTimeButton = "startTime";
		RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog.newInstance(AddRecord.this, pickerStartHour, pickerStartMin,
                DateFormat.is24HourFormat(AddRecord.this));
		timePickerDialog.show(getSupportFragmentManager(), FRAG_TAG_TIME_PICKER_START);
	}
    public void showEndTimePickerDialog(View v) {
    	activeTimeButton = "endTime";
    	RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog.newInstance(AddRecord.this, pickerEndHour, pickerEndMin,
                  DateFormat.is24HourFormat(AddRecord.this));
		timePickerDialog.show(getSupportFragmentManager(), FRAG_TAG_TIME_PICKER_END);
    }

    /** Update time buttons if time is set **/
    @Override
    public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
      // hourOfDay is 0-23 whether the dialog shows 12- or 24-hour mode, so the buttons always hold
      // the HH:mm text parsed back in onCreate.
      pickerHour = hourOfDay;
      pickerMin = minute;
      // Both time dialogs share this callback, so activeTimeButton, set by whichever show method
      // opened the dialog, decides which button and fields change.
      if(activeTimeButton == "startTime"){
    	  // update start time button
    	  startTimeButton.setText(String.format("%02d", pickerHour) + ':' + String.format("%02d", pickerMin));
    	  // update local variables
    		pickerStartHour = hourOfDay;
    		pickerStartMin = minute;
      } else if(activeTimeButton == "endTime"){
    	  // update end time button
    	  endTimeButton.setText(String.format("%02d", pickerHour) + ':' + String.format("%02d", pickerMin));
    	// update local variables
      		pickerEndHour = hourOfDay;
      		pickerEndMin = minute;
      }
    }

    /** Called when record is date button is pressed **/
    public void showDatePickerDialog(View v) {
    	// activeDateDialog tells the shared date callbacks which field is being edited. onDateSet
    	// acts only on DATE_DIALOG_ID and onDialogDateSet only on DATE_DIALOG_ID2.
    	activeDateDialog=DATE_DIALOG_ID;
		FragmentManager fm = getSupportFragmentManager();
		CalendarDatePickerDialog calendarDatePickerDialog = CalendarDatePickerDialog.newInstance(this, pickerYear,pickerMonth, pickerDay);
		calendarDatePickerDialog.show(fm, FRAG_TAG_DATE_PICKER);
    }

    /** show this dialog if dob is clicked **/
    public void showDOBPickerDialog(View v) {
		// Sets the marker that lets onDialogDateSet treat the result as the date of birth.
		activeDateDialog=DATE_DIALOG_ID2;
		 final DatePickerBuilder dpb = new DatePickerBuilder()
	      .setFragmentManager(getSupportFragmentManager())
	      .setStyleResId(R.style.BetterPickersDialogFragment_Light).setYear(pickerDOBYear).setMonthOfYear(pickerDOBMonth).setDayOfMonth(pickerDOBDay);
		 dpb.show();
	  }

    /** on listener for the dob date picker **/
	 @Override
	    public void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth) {
		 if(activeDateDialog == DATE_DIALOG_ID2){
			 // set as DOB
			 // update values
			 pickerDOBDay = dayOfMonth;
			 pickerDOBMonth=monthOfYear;
			 pickerDOBYear=year;

			 // set UI button
			 dob.setText(String.format("%02d", pickerDOBDay) + '/' + String.format("%02d", pickerDOBMonth+1)+ '/' + pickerDOBYear);

		   	// set age
			    if(pickerDay != 0){
				 GregorianCalendar today = new GregorianCalendar();
				 GregorianCalendar targetDateGregCal = new GregorianCalendar();

				 // Age is taken at the encounter date, not today. With a year difference of 34, an
				 // encounter on day 15 and a birthday on day 20 of the same month give 33.
				 int calculate_age = pickerYear - pickerDOBYear;
				 // if patient's birthday hasnt happened this year, need to subtract 1
				 if ((pickerMonth < pickerDOBMonth) ||
		                (pickerMonth == pickerDOBMonth && pickerDay < pickerDOBDay)) {
		            calculate_age--;
		        }

				 // A birth date after the encounter gives a negative age, so the age field is left
				 // as it was.
				 if(calculate_age >= 0){
					 age.setText("" + calculate_age);
				 }
			    }
		 }
	 }

	 /** on listener for the calendar pickers **/
	 @Override
	 public void onDateSet(CalendarDatePickerDialog view, int year, int month, int day) {
	    	if(activeDateDialog == DATE_DIALOG_ID){
			 // set as encounter
			 // update values
			 pickerDay = day;
			 // month is 0-based. The button adds one, giving the dd/MM/yyyy text that onCreate
			 // parses back.
			 pickerMonth=month;
			 pickerYear=year;

			 // set UI button
			 dateButton.setText(String.format("%02d", pickerDay) + '/' + String.format("%02d", pickerMonth+1) + '/' + pickerYear);

	    	}
	    }


	  /**
	   * Pads n with leading zeros to padding digits, so leftPad(7, 3) gives "007".
	   */
	  public static String leftPad(int n, int padding) {
		  return String.format("%0"+padding+"d", n);
	  }



	  /**
	     * Called when the user clicks Male
	     */
	    public void selectMale(View v) {
	    	sex = "M";
	    	// select the colour of the button
	    	maleButton.setBackgroundColor(getResources().getColor(R.color.secondary));
	    	femaleButton.setBackgroundColor(getResources().getColor(R.color.customlightgrey));
	    	}

	    /**
	     * Called when the user clicks Female
	     */
	    public void selectFemale(View v) {
	    	sex = "F";
	    	// select the colour of the button
	    	femaleButton.setBackgroundColor(getResources().getColor(R.color.tertiary));
	    	maleButton.setBackgroundColor(getResources().getColor(R.color.customlightgrey));

	    	}

	  /** Called when the user clicks the Submit button */
	  public void submit(View v) {


		  // checks are in place in case user tries to submit without completing the date

		  /**
		   * TODO : does this need to be error checked for start + end time?
		   */
		  if(dateButton.getText().toString().equals("")){
			   // scroll to top of page and set backgground red to get users attention
				mainScrollView.fullScroll(ScrollView.FOCUS_UP);
				// set background red and message telling user what is going on
				dateButton.setBackgroundResource(R.drawable.edittext_incorrect);
				Toast toast = Toast.makeText(getApplicationContext(), "Please set the date for the encounter", Toast.LENGTH_LONG);
				toast.show();

		  } else {


			  // set unix

			  String unix = pickerYear + "/" + String.format("%02d", pickerMonth + 1) + "/" + String.format("%02d", pickerDay) + "/" + String.format("%02d", pickerStartHour) + "/" + String.format("%02d", pickerStartMin);

		 	 // The key built just above is year/MM/dd/HH/mm with the month index shifted up by
		 	 // one. For month index 2, day 7 and 9:05 it ends "/03/07/09/05". Fixed-width
		 	 // zero-padded fields make text order follow time order while the year has four
		 	 // digits. Untouched pickers fall back to the current time.
		 	 if(requestedIdGet == "null" || requestedIdGet == null || requestedIdGet=="" ){
				   // create nw encounter
				   long insertedId = datasource.createEncounter(unix, dateButton.getText().toString(), startTimeButton.getText().toString(), endTimeButton.getText().toString(), location.getText().toString(),
						   mrn.getText().toString(), dob.getText().toString(), age.getText().toString(), sex).getId();


				   // analytics event tracker for click
				   EasyTracker easyTracker = EasyTracker.getInstance(this);
				   easyTracker.send(MapBuilder.createEvent(
					   	"Encounters",     // Event category (required)
					   	"Patient",  // Event action (required)
					   	"Add",   // Event label
					   	null)            // Event value
					    .build()
					);

				   Intent myIntent = new Intent(getApplicationContext(), RecordSingle.class);
					    // pass requested id to the next activity
				   myIntent.putExtra("insertedId", String.valueOf(insertedId));
				   startActivity(myIntent);
				   finish();

			   } else{
				   // do update encounter
				   datasource.updateEncounter(requestedId, unix, dateButton.getText().toString(), startTimeButton.getText().toString(), endTimeButton.getText().toString(), location.getText().toString(),
						   mrn.getText().toString(), dob.getText().toString(), age.getText().toString(), sex);

				   // analytics event tracker for click
				   	EasyTracker easyTracker = EasyTracker.getInstance(this);
				   	easyTracker.send(MapBuilder.createEvent(
					   	"Encounters",     // Event category (required)
					   	"Patient",  // Event action (required)
					   	"Edit",   // Event label
					   	null)            // Event value
					    .build()
					);


				   Intent myIntent = new Intent(getApplicationContext(), RecordSingle.class);
				    // pass requested id to the next activity
				   myIntent.putExtra("insertedId", String.valueOf(requestedId));
       		       // clear history and go back to record page
       		       myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // stop all others on top
       		       startActivity(myIntent);
				   finish();
			   }
		  }


	  }

	  public void launchSubmenu(View view){
			// set returnTage to view's ID

		  returnTag = view.getId();

		  // spawn activity to submit id's to
		  Intent intent = new Intent(this, Spinner.class);
		  // Assign id to request the following activity
		  intent.putExtra("requestId",String.valueOf(1)); // pass request id to next activity
		  // Only the location button adds menu extras. Other ids send just requestId.
		  switch (view.getId()) {
		    case R.id.input_location:
		    	intent.putExtra("menu","Location");
		    	intent.putExtra("submenu1","");
		    	intent.putExtra("submenu2","");
		    	intent.putExtra("showSubtitle","false");
		    	intent.putExtra("addNew", "true");
		        break;
		  }

			startActivityForResult(intent,1);
		}

		  @Override
		  protected void onSaveInstanceState(Bundle outState) {
		  	super.onSaveInstanceState(outState);
		  	outState.putSerializable("returnTag", returnTag);
		  }

		  @Override
		 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			    // requestCode and resultCode are not checked. Any returned data overwrites the
			    // text of the button in returnTag.
			    if(data != null){
			    	// get the button being used

				    // Get intent data (pass view back here to make sure editing the right one)
				    Button AmendView = (Button) findViewById(returnTag);
					String text = data.getStringExtra("text");
					AmendView.setText(text);
			    }

			 }

}
