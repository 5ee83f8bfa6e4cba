package com.evnoria.trac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

///////////////////////////////////////////////////////////////////////
//		Main class	ImportRecords
//
//		Description
//------------------------------
//		Handles the record import menu, including import sources and tutorial video link
//
///////////////////////////////////////////////////////////////////////
public class ImportRecords extends Activity {

///////////////////////////////////////////////////////////////////////
//		onCreate Fn
//
//		Description
//------------------------------
//		Standard activity creation method
//
///////////////////////////////////////////////////////////////////////
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_records);
        
      //Set font
		Typeface.createFromAsset(getAssets(), "fonts/disco.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
    }
///////////////////////////////////////////////////////////////////////
//		onStart Fn
//
//		Description
//------------------------------
//		Google analytics loading method
//
///////////////////////////////////////////////////////////////////////
    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so the analytics session follows the screen's
        // visibility.
        EasyTracker.getInstance(this).activityStart(this);
    }
///////////////////////////////////////////////////////////////////////
//		onStop Fn
//
//		Description
//------------------------------
//		Google analytics stopping method
//
///////////////////////////////////////////////////////////////////////
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
///////////////////////////////////////////////////////////////////////
//		importRCOA Fn
//
//		Description
//------------------------------
//		Button click method opening the RCOA import screen
//
///////////////////////////////////////////////////////////////////////
    public void importRCOA(View view) {
    	// This menu stays on the back stack under the import screen.
    	Intent myIntent = new Intent(getApplicationContext(), ImportRCOA.class);
		startActivity(myIntent);
    }
///////////////////////////////////////////////////////////////////////
//		importIgas Fn
//
//		Description
//------------------------------
//		Button click method showing that iGasLog import is not available yet
//
///////////////////////////////////////////////////////////////////////
    public void importIgas(View view) {
    	// Only a toast is shown; no screen opens.
    	Toast.makeText(getApplicationContext(), "iGasLog Import Coming Soon", Toast.LENGTH_SHORT).show();
    }
///////////////////////////////////////////////////////////////////////
//		importTutorial Fn
//
//		Description
//------------------------------
//		Button click method opening the import tutorial video
//
///////////////////////////////////////////////////////////////////////
    public void importTutorial(View view){
		String youtube = "http://youtu.be/d-DjKw24Pp0";
		// A VIEW intent with a web URI lets the system choose a browser or video app. If no app
		// can handle it, startActivity throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(youtube));
		startActivity(intent);
	}
///////////////////////////////////////////////////////////////////////
//		goBack Fn
//
//		Description
//------------------------------
//		Terminate current activity
//
///////////////////////////////////////////////////////////////////////
    public void goBack(View view) {        
        // Returns to whichever screen is below this one on the back stack.
        finish();
    }
}
