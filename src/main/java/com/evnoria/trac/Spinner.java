/*
 * Shows a pick-list of options from EncountersDataSource for the menu, submenu1 and submenu2
 * strings given as intent extras. Tapping a row returns that option's text to the caller as the
 * "text" extra with RESULT_OK. onCreate reads the extras, opens the database and builds one row
 * per option through appendRow, which also fills itemsList and tags each row with its option text.
 * Row taps, favourite toggles, context-menu deletes and new-item checks all key on that text
 * together with the three menu strings. Adding and deleting work only when the addNew extra is
 * "true". The database is closed in onDestroy.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Spinner extends Activity {
	/**
	 * Opened in onCreate, used by every handler and closed in onDestroy.
	 */
	private EncountersDataSource datasource;
	SharedPreferences prefs;
	long requestId;
	/**
	 * Plain option texts shown on this screen, without the display prefix; submitNew checks it to
	 * reject duplicates.
	 */
	List<String> itemsList;
	LinearLayout addNewExpandable;
	EditText addNewInput;
	/**
	 * Tag text of the row last long-pressed, set in onCreateContextMenu and read by
	 * onContextItemSelected.
	 */
	String clickedItemText;
	
	/**
	 * These three strings pick the option list, and every datasource call receives them unchanged.
	 */
	String menu = "";
	String submenu1 = "";
	String submenu2 = "";
	/**
	 * When true, each row shows its subtitle and hides the favourite star.
	 */
	Boolean showSubtitle = false;
	Boolean showAddNew = false;
	/**
	 * Used only for display: with menu "ASA" an option "1" shows as "ASA-1", but its tag, stored
	 * text and returned text stay "1".
	 */
	String prefix = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spinner);
        
        /* Get the request ID passed from the calling activity */   
        requestId = Long.parseLong(getIntent().getStringExtra("requestId"));
        
        /* Get the SharedPreferences object for this app */
		prefs = this.getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);
        
        /* open the data source */
	    datasource = new EncountersDataSource(this);
	    datasource.open();
	    addNewExpandable = (LinearLayout) findViewById(R.id.add_new_expandable);
		addNewInput = (EditText) findViewById(R.id.add_new_input);
	    /* Set fonts now */
		Typeface.createFromAsset(getAssets(), "fonts/disco.ttf");
	    Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
		 Button b = (Button) findViewById(R.id.add_new);
		 b.setTypeface(tf2);
	    
        /* Pull things out of the intent */
        if (!getIntent().getStringExtra("menu").equals("")) {
        	// Every extra read here must be present: getStringExtra gives null for a missing key
        	// and calling equals on null throws. An empty value keeps the "" default.
        	menu = getIntent().getStringExtra("menu");
        }
        if (!getIntent().getStringExtra("submenu1").equals("")) {
        	submenu1 = getIntent().getStringExtra("submenu1");	
        }
        if (!getIntent().getStringExtra("submenu2").equals("")) {
        	submenu2 = getIntent().getStringExtra("submenu2");	
        }
        // Only the exact string "true" turns these flags on; any other value leaves them false.
        if (getIntent().getStringExtra("showSubtitle").equals("true")) {
        	showSubtitle = true;
        }
        if (getIntent().getStringExtra("addNew").equals("true")) {
        	showAddNew = true;
        }
        /* Prepend ASA- to items of the ASA menu */
        if (menu.equals("ASA")) {
        	prefix = "ASA-";
        }
        
        /* Show the add new button if needed */
        if (showAddNew){
        	Button add_new = (Button) findViewById(R.id.add_new);
            // The add button stays hidden unless addNew is "true", and onContextItemSelected gates
            // deletion on the same flag.
            add_new.setVisibility(View.VISIBLE);
            Button add_new_submit = (Button) findViewById(R.id.add_new_submit);
    		add_new_submit.setTypeface(tf2);
        }
        
        // Rows are appended in the order the datasource returns them; an empty result leaves the
        // container empty.
        List<Option> options = datasource.getOptionsByCriteria(menu, submenu1, submenu2);
        itemsList = new ArrayList<String>();
        
        /* get a handle on the output container */
        LinearLayout outputContainer = (LinearLayout) findViewById(R.id.outputContainer);
        
        // Loop through result set
        for (int i = 0; i < options.size(); i++) {
         // append a row
         Option outputOption = options.get(i);
		 appendRow(outputContainer, outputOption); 
        }
        
	}
	
	// Releases the database handle opened in onCreate.
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closed here because the handle stays open for the whole life of the screen, for the
		// click handlers.
		datasource.close();
	}
	
	/**
	 * Inflates one row for an option and tags spinnerItem with the unprefixed text, which row
	 * taps, the context menu and toggleFavourite read back. The star's tag, "favourite" or
	 * "regular", is the state toggleFavourite switches on.
	 */
	public void appendRow(LinearLayout outputContainer, Option outputOption) {
	 View view = getLayoutInflater().inflate(R.layout.spinner_item, outputContainer, false);

	 /* Set tag for this elements */
	 view.findViewById(R.id.spinnerItem).setTag(outputOption.getText());
	 
	 /* Is this a favourite? */
	 if (outputOption.getFavourite() != null && outputOption.getFavourite().equals("1")) {
		 // Only the exact string "1" marks a favourite; null or any other value is treated as
		 // regular.
		 view.findViewById(R.id.spinnerFavourite).setTag("favourite");
		 /* deal with favourites */
		int sdk = android.os.Build.VERSION.SDK_INT;
    	if (!showSubtitle){
    		// setBackground exists from API 16 (JELLY_BEAN) on; older systems use
    		// setBackgroundDrawable.
    		if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN){
    			view.findViewById(R.id.spinnerFavourite).setBackgroundDrawable(getResources().getDrawable(R.drawable.favourite_selected));
    		} else {
    			view.findViewById(R.id.spinnerFavourite).setBackground(getResources().getDrawable(R.drawable.favourite_selected));
    		}
    	 } else {
    		// In subtitle mode the star is hidden on favourite and regular rows alike, so it
    		// cannot be tapped.
    		view.findViewById(R.id.spinnerFavourite).setVisibility(view.GONE);  
    	 }
	 } else {
		 view.findViewById(R.id.spinnerFavourite).setTag("regular");
		 if (showSubtitle) {
			 view.findViewById(R.id.spinnerFavourite).setVisibility(view.GONE);
		 }
	 }
	 
	 outputContainer.addView(view);
	 itemsList.add(outputOption.getText());
	 LinearLayout appendedView = (LinearLayout) view.findViewById(R.id.spinnerItem);
	 // A long press on spinnerItem opens the Delete menu, which reads this view's tag.
	 registerForContextMenu(appendedView);
	 TextView appendedView1 = (TextView) view.findViewById(R.id.listItemTitle);
	 appendedView1.setText(prefix+outputOption.getText()); 
	 appendedView1 = (TextView) view.findViewById(R.id.listItemSubtitle);
	 if (showSubtitle) {
		 // The subtitle line is filled only in subtitle mode and removed otherwise.
		 appendedView1.setText(outputOption.getSubtitle()); 
	 } else {
	 	 appendedView1.setVisibility(View.GONE);
	 }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  menu.setHeaderTitle("Options");
	  // Records the pressed row's option text for onContextItemSelected; the Delete item reuses
	  // the view's id as its item id.
	  clickedItemText = v.getTag().toString();
	  menu.add(0, v.getId(), 0, "Delete");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  boolean toRet = true;
	  if(item.getTitle()=="Delete"){
	   /* Only lists that allow adding new items allow deleting them */
		  if (showAddNew) {
		  	// Deletes by the three menu strings plus the option text, then removes it from
		  	// itemsList.
		  	datasource.deleteOption(menu, submenu1, submenu2, clickedItemText);
		  	itemsList.remove(clickedItemText);
		    // Restarting with the same intent rebuilds the list from the database without the
		    // deleted row; the new list hands its result on to the screen that opened this one.
		    Intent intent = getIntent();    	  
		  	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
	        startActivity(intent);
	        finish();
		  } else {
			  // Lists opened without addNew only show this message; nothing is deleted.
			  Toast.makeText(getApplicationContext(), 
				      "Sorry, this is a permanent item and cannot be deleted", Toast.LENGTH_LONG).show();
		  }
	  }
	  else{
	   // Any item other than Delete returns false, so normal menu handling carries on.
	   toRet = false;
	  }
	  return toRet;
	}    
    
    public void goBack(View view){
    	// Finishing without setResult leaves the caller's result as RESULT_CANCELED with no data.
    	finish();
    }
    
    public void onButtonClicked(View v) {
    	/* get the tag from the item whose row we hit */
    	View parent1 = v.findViewById(R.id.spinnerItem);
    	// The spinnerItem found from v carries the unprefixed option text set in appendRow, so the
    	// caller gets "1", not "ASA-1".
    	Object tag = parent1.getTag();
    	Intent intent = new Intent();
    	intent.putExtra("text", tag.toString());
    	setResult(RESULT_OK, intent);    	
    	finish();
    }
    
    public void AddNewToggle(View v) {
		 
    	// Each press flips the add-new input panel between shown and hidden.
    	if (addNewExpandable.getVisibility() == View.VISIBLE) {
			addNewExpandable.setVisibility(View.GONE);
	
		} else {
			addNewExpandable.setVisibility(View.VISIBLE);
		}
	}

	public void submitNew(View v) {
		// Blank or all-space input is ignored with no message.
		String addNew = addNewInput.getText().toString().trim();
		if (!addNew.equals("")) {		
			// The duplicate check is exact and case-sensitive against the texts loaded on this
			// screen, so "Foo" is accepted after "foo".
			if (!itemsList.contains(addNew)) {
				datasource.createOption("", menu, submenu1, submenu2, addNew, "", addNew, "", "");
				itemsList.add(addNew);
				Intent intent = new Intent();
				intent.putExtra("text", addNew);
				// A newly added option is returned at once as the selection, just like a tapped
				// row.
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
					      "This item already exists", Toast.LENGTH_SHORT).show();
			}
		}
	}
    
    /* Allows the user to toggle an option as being a favourite */
    public void toggleFavourite(View v) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		// The star's tag holds its state. The option text is read from the tag of the star's
		// grandparent view. Storing "1" marks a favourite and "" clears it, matching the "1" check
		// in appendRow.
		if (v.getTag().toString().equals("regular")) {
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.favourite_selected));
			} else {
				v.setBackground(getResources().getDrawable(
						R.drawable.favourite_selected));
			}

			View parent1 = (View) v.getParent();
			View parent2 = (View) parent1.getParent();
			String parentTag = parent2.getTag().toString();
			datasource.favouriteOption(menu, submenu1, submenu2, parentTag, "1");
			
			// The tag is flipped last, so the next tap takes the other branch.
			v.setTag("favourite");
			
		} else if (v.getTag().toString().equals("favourite")) {
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.favourite_unselected));
			} else {
				v.setBackground(getResources().getDrawable(
						R.drawable.favourite_unselected));
			}

			View parent1 = (View) v.getParent();
			View parent2 = (View) parent1.getParent();
			String parentTag = parent2.getTag().toString();
			// Clearing stores "", which appendRow's "1" check reads as regular on the next load.
			datasource.favouriteOption(menu, submenu1, submenu2, parentTag, "");
			
			v.setTag("regular");
		}
	}
    
}
