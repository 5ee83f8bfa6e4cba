/*
 * Sets up a selection screen for an encounter. It parses the encounter id and a page name from the
 * intent, opens the data source, loads the encounter, and fetches the options stored under the
 * "Custom Category" criterion along with the layout's add-something container. goBack closes the
 * screen, and onDestroy releases the database handle.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class ProcedureSelect extends Activity {
	
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	private EncountersDataSource datasource;
	long requestedId;
		
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.procedure_select);
	    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
	    
	    requestedId = Long.parseLong(getIntent().getStringExtra("insertedId"));
	    // pageType stays "Primary" unless the "page" extra names a different page; the extra must
	    // be present because equals is called on it.
	    String pageType = "Primary";
	    if (!getIntent().getStringExtra("page").equals("Primary")) {
	    	pageType = getIntent().getStringExtra("page");
	    }
    	    	
	    datasource = new EncountersDataSource(this);
	    datasource.open();
	    
	    Encounter encounter = datasource.getEncounter(requestedId);
	    
	    // The query passes "Custom Category" with two empty criteria.
	    List<Option> customCategories = datasource.getOptionsByCriteria("Custom Category", "", "");
	    
	    LinearLayout container = (LinearLayout) findViewById(R.id.add_something_container);
	    
	    
	    for (int i =0; i < customCategories.size(); i++) {
	    	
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
	
	public void goBack(View view) {
		finish();
	}
	

}
