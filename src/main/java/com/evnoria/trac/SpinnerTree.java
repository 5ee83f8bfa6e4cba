package com.evnoria.trac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The tree version of Spinner. Tapping an item that has children opens another SpinnerTree for the
 * children. Tapping a leaf returns the whole path to the first caller.
 */
public class SpinnerTree extends Activity {
	private EncountersDataSource datasource;
	SharedPreferences prefs;
	long requestId;
	List<String> itemsList;
	LinearLayout addNewExpandable;
	EditText addNewInput;
	String clickedItemText;
	String thisIsMenu;
	
	String menu = "";
	String submenu1 = "";
	String submenu2 = "";
	Boolean showSubtitle = false;
	Boolean showAddNew = false;
	String prefix = "";
	
	@Override
	@SuppressWarnings("deprecation")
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
        	menu = getIntent().getStringExtra("menu");
        }
        if (!getIntent().getStringExtra("submenu1").equals("")) {
        	submenu1 = getIntent().getStringExtra("submenu1");	
        }
        if (!getIntent().getStringExtra("submenu2").equals("")) {
        	submenu2 = getIntent().getStringExtra("submenu2");	
        }
        if (getIntent().getStringExtra("showSubtitle").equals("true")) {
        	showSubtitle = true;
        }
        if (getIntent().getStringExtra("addNew").equals("true")) {
        	showAddNew = true;
        }
        /* Work out which level of the tree this screen shows */
	    if (!submenu2.equals("")) {
	    	thisIsMenu = "submenu2"; 
	    } else if (!submenu1.equals("") && !submenu1.equals("Primary")) {
	    	thisIsMenu = "submenu1";
	    } else {
	    	thisIsMenu = "menu";
	    }
        /* Prepend ASA- to items of the ASA menu */
        if (menu.equals("ASA")) {
        	prefix = "ASA-";
        }
        
        /* Show the add new button if needed */
        if (showAddNew){
        	Button add_new = (Button) findViewById(R.id.add_new);
            add_new.setVisibility(View.VISIBLE);
            Button add_new_submit = (Button) findViewById(R.id.add_new_submit);
    		add_new_submit.setTypeface(tf2);
        }
        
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
		datasource.close();
	}
	
	public void appendRow(LinearLayout outputContainer, Option outputOption) {
	 View view = getLayoutInflater().inflate(R.layout.spinner_item_logo_r, outputContainer, false);

	 /* Set tag for this element */
	 view.findViewById(R.id.spinnerItem).setTag(outputOption.getText());

	 outputContainer.addView(view);
	 itemsList.add(outputOption.getText());
	 Button clickableView = (Button) view.findViewById(R.id.spinnerItem);
	 registerForContextMenu(clickableView);
	 clickableView.setText(prefix+outputOption.getText()); 
	 
	 // At the top level, an item is a leaf when nothing exists under it as submenu1. At the second
	 // level, it is a leaf when nothing exists under it as submenu2. At the third level, every
	 // item is a leaf.
	 Boolean finalChild = false;
	 /* if we're on the primary menu */
	 if (thisIsMenu.equals("menu")) {
		if (!datasource.menuChildExists(menu, outputOption.getText(), "")) {
			finalChild = true;
		}
	 }
	 /* if we're on a secondary menu */
	 else if (thisIsMenu.equals("submenu1")) {
		if (!datasource.menuChildExists(menu, submenu1, outputOption.getText())) {
			finalChild = true;
		}
	 } 
	 /* if we're on a tertiary menu */
	 else if (thisIsMenu.equals("submenu2")) {
		finalChild = true;
	 }
	 
	 /* If it has no children we display a different icon */ 
	 if (finalChild) {
		// Leaves get the add icon. Parents keep the layout's default icon.
		Drawable img = getResources().getDrawable( R.drawable.list_icon_add);
		clickableView.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
	 }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  menu.setHeaderTitle("Options");
	  clickedItemText = v.getTag().toString();
	  menu.add(0, v.getId(), 0, "Delete");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  boolean toRet = true;
	  
	  // This is the same leaf test as in appendRow, applied to the long-pressed item.
	  Boolean finalChild = false;
	  /* if we're on the primary menu */
	  if (thisIsMenu.equals("menu")) {
		if (!datasource.menuChildExists(menu, clickedItemText, "")) {
			finalChild = true;
		}
	  }
	  /* if we're on a secondary menu */
	  else if (thisIsMenu.equals("submenu1")) {
	    if (!datasource.menuChildExists(menu, submenu1, clickedItemText)) {
		  finalChild = true;
	    }
	  } 
	  /* if we're on a tertiary menu */
	  else if (thisIsMenu.equals("submenu2")) {
		finalChild = true;
	  }
	  
	  /* nothing is deleted here; tell the user why */
	  if(item.getTitle()=="Delete"){
		if (finalChild) {
			alert("Error", "This item is fixed and cannot be deleted.");
		} else {
			alert("Delete Category", "To delete this item, you must first delete everything within the category.");
		}
	  }
	  else{
	   toRet = false;
	  }
	  return toRet;
	}    
    
    public void goBack(View view){
    	finish();
    }
    
    public void onButtonClicked(View v) {
    	/* get the tag from the item whose row we hit */
    	Boolean finalChild = false;
    	View parent1 = v.findViewById(R.id.spinnerItem);
    	Object tag = parent1.getTag();
    	/* if we're on the primary menu */
   		if (thisIsMenu.equals("menu")) {
  			if (!datasource.menuChildExists(menu, tag.toString(), "")) {
  				finalChild = true;
  			}
  		}
  	    /* if we're on a secondary menu */
  		else if (thisIsMenu.equals("submenu1")) {
  		    if (!datasource.menuChildExists(menu, submenu1, tag.toString())) {
  			  finalChild = true;
  		    }
  		} 
  		/* if we're on a tertiary menu */
  		else if (thisIsMenu.equals("submenu2")) {
  			finalChild = true;
  		}
  		
  		/* based on whether this is a leaf or a parent on its parent menu */
  		if (finalChild) {	
	    	Intent intent = new Intent();
	    	/* return to calling activity, including the "submenu" all the way down.
	    	   this means all menus / their root will be different depending on where
	    	   the user hit enter */
	    	Log.d("TracDebug", "Returning Result");
	    	// Five fields are joined by "/////". For example, submenu1, Drugs, Pain, an empty
	    	// submenu2 and X give "submenu1/////Drugs/////Pain//////////X". Field values must not
	    	// contain the separator.
	    	intent.putExtra("returnValue", thisIsMenu+"/////"+menu+"/////"+submenu1+"/////"+submenu2+"/////"+tag.toString());	    	
	    	setResult(RESULT_OK, intent);    	
	    	finish();
  		} else {
  			/* otherwise we want to relaunch this spinner, with one of the additional child elements */
  			String nextSubmenu1 = submenu1; 
  			String nextSubmenu2 = "";
  			// On the top level the tapped item becomes the next screen's submenu1; on the
  			// second level it becomes submenu2.
  			if (thisIsMenu.equals("menu")){
  				nextSubmenu1 = tag.toString(); 
  			} else {
  				nextSubmenu2 = tag.toString();
  			}
  			Intent intent = new Intent(getApplicationContext(), SpinnerTree.class);
	        intent.putExtra("menu", menu);
	        intent.putExtra("submenu1", nextSubmenu1);
	        intent.putExtra("submenu2", nextSubmenu2);
	        // Child screens never show subtitles or allow adding. They get requestId "1" because
	        // onCreate parses that extra as a number.
	        intent.putExtra("showSubtitle", "false");
	        intent.putExtra("addNew", "false");
	        intent.putExtra("requestId", String.valueOf(1));
	        // The chosen leaf comes back in onActivityResult, which passes it further up.
	        startActivityForResult(intent, 1);
  		}
  		
    }
    
    public void AddNewToggle(View v) {
		 
    	if (addNewExpandable.getVisibility() == View.VISIBLE) {
			addNewExpandable.setVisibility(View.GONE);
	
		} else {
			addNewExpandable.setVisibility(View.VISIBLE);
		}
	}

	public void submitNew(View v) {
		String addNew = addNewInput.getText().toString().trim();
		if (!addNew.equals("")) {		
			if (!itemsList.contains(addNew)) {
				// The new option is stored at the current menu/submenu1/submenu2 path. It is
				// returned under "text", not "returnValue".
				datasource.createOption("", menu, submenu1, submenu2, addNew, "", addNew, "", "");
				itemsList.add(addNew);
				Intent intent = new Intent();
				intent.putExtra("text", addNew);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
					      "This item already exists", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A single-button dialog; OK only dismisses it.
	 */
	void alert(String title, String message){
    	AlertDialog.Builder bld = new AlertDialog.Builder(this);
    	bld.setTitle(title);
    	bld.setMessage(message);
    	bld.setNeutralButton("OK", null);
	    bld.create().show();
    }
    
    /* Allows the user to toggle an option as being a favourite */
    public void toggleFavourite(View v) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (v.getTag().toString().equals("regular")) {
			if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.favourite_selected));
			} else {
				v.setBackground(getResources().getDrawable(
						R.drawable.favourite_selected));
			}

			// This relies on the favourite button's grandparent carrying the option text as its
			// tag.
			View parent1 = (View) v.getParent();
			View parent2 = (View) parent1.getParent();
			String parentTag = parent2.getTag().toString();
			// "1" marks a favourite and the empty string clears it.
			datasource.favouriteOption(menu, submenu1, submenu2, parentTag, "1");
			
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
			datasource.favouriteOption(menu, submenu1, submenu2, parentTag, "");
			
			v.setTag("regular");
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child that closes without a result, such as on Back, leaves data null, so this screen
		// stays open. requestCode and resultCode are not checked.
		if (data != null){
			// in here, we send back the result of this recursive search back up			    	
	    	String text = data.getStringExtra("returnValue");
	    	// An empty value also keeps this screen open instead of passing it up.
	    	if (!text.equals("")) {
		    	Intent intent = new Intent();
		    	intent.putExtra("returnValue", text);	    	
		    	setResult(RESULT_OK, intent);    	
		    	finish();
	    	}	
		}
	}
    
}
