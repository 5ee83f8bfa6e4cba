package com.evnoria.trac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;

public class ImportRCOA extends Activity {
	
	Button importType;
	Button submitButton;
	
	/**
	 * On activity start
	 * 	 
	 * @param savedInstanceState
	 * 		Hold variables on pause
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_rcoa);
		
		//Fonts
		Typeface.createFromAsset(this.getAssets(), "fonts/disco.ttf");
		Typeface tf2 = Typeface.createFromAsset(this.getAssets(), "fonts/strokeRegular.otf");
		
		submitButton = (Button)findViewById(R.id.submitButton);
		submitButton.setTypeface(tf2);
		importType = (Button)findViewById(R.id.importType);
		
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
	 * Import a backup
	 * 
	 * @param view
	 * 		The current activity's view
	 */
	public void importBackup(View view){
		Intent intent = new Intent(getApplicationContext(), BackupRestore.class);
		startActivity(intent);
	}
	
	/**
	 * On button press
	 * 
	 * Import data type toggle
	 * 
	 * @param view
	 * 		The current activity's view
	 */
	public void importType(View view){
		if(importType.getText().toString().equals("Detailed Import")){
			importType.setText("Simple Import");
		}else{
			importType.setText("Detailed Import");
		}
	}
	
	/**
	 * On button press
	 * 
	 * How To Video
	 * 
	 * @param view
	 * 		The current activity's view
	 */
	public void importTutorial(View view){
		String youtube ="http://youtu.be/d-DjKw24Pp0";
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(youtube));
	    startActivity(intent);
	}
	
	/**
	 * On button press
	 * 
	 * Import start activity
	 * 
	 * @param view
	 * 		The current activity's view
	 */
	public void submit(View view){
		Intent intent = new Intent(getApplicationContext(), ImportRCOA2.class);
		startActivity(intent);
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
	
}
