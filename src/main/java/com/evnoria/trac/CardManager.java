/*
 * Builds the record cards shown in a LinearLayout, one method per record kind, each inflating its
 * own layout and adding it to the container. Each card root gets a "Kind/id" tag and is registered
 * for a long-press context menu. When that menu opens, onCreateContextMenu splits the tag, stores
 * kind and id in static fields for later handlers, and offers Edit and Delete. The builders share
 * the outputText, appendedView and spacer fields as scratch slots, so these only hold whatever the
 * last builder set.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardManager extends Activity
{	
	// Clicks and long presses
	static String clickedItemID;
	static String clickedItemType;
	
	// Outputting GA Card
	String outputText;
	/**
	 * Scratch reference reassigned for every row of every card; it carries no state between cards.
	 */
	TextView appendedView;
	View spacer;
	
	public void GACard( GA item, LinearLayout outputContainer, LayoutInflater li )
	{
		// Inflate GA view
		View mResultView = li.inflate(R.layout.card_ga_large, outputContainer, false);
		// The tag is the contract with onCreateContextMenu, which splits it on "/", e.g. "GA/12"
		// gives kind "GA" and id "12".
		mResultView.findViewById(R.id.cardGA).setTag("GA/"+item.getId()); // Card manager will know what to do with this
		outputContainer.addView(mResultView);

		// Enable long press context menu
		LinearLayout overallView = (LinearLayout) mResultView.findViewById(R.id.cardGA);
		// Registering the card root is what makes a long press on it reach onCreateContextMenu
		// below.
		registerForContextMenu(overallView);

		// Specialty
		appendedView = (TextView) mResultView.findViewById(R.id.specialty);
		outputText = item.getSpecialty();
		// "Not Specified" means no value was chosen, so the row is hidden rather than showing that
		// text; each getter must return non-null or equals throws.
		if (!outputText.equals("Not Specified"))
		{
			appendedView.setText(outputText);
		}
		else
		{
			appendedView.setVisibility(View.GONE);
		}
		
		// Procedure
		appendedView = (TextView) mResultView.findViewById(R.id.procedure);
		outputText = item.getProcedure();
		if (!outputText.equals("Not Specified"))
		{
			appendedView.setText(outputText);
		}
		else
		{
			appendedView.setVisibility(View.GONE);
		}
		
		// Priority
		appendedView = (TextView) mResultView.findViewById(R.id.priority);
		outputText = item.getPriority();
		if (!outputText.equals("Not Specified"))
		{
			appendedView.setText(outputText);
		}
		else
		{
			appendedView.setVisibility(View.GONE);
		}
		
		// ASA
		appendedView = (TextView) mResultView.findViewById(R.id.asa);
		outputText = item.getASA();
		if (!outputText.equals("Not Specified"))
		{
			// The stored value is only the class, so "3" is shown as "ASA-3".
			appendedView.setText("ASA-" + outputText);
		}
		else
		{
			appendedView.setVisibility(View.GONE);
		}
		
		// Airway
		appendedView = (TextView) mResultView.findViewById(R.id.airway);
		outputText = item.getAirway();
		if (!outputText.equals("Not Specified"))
		{
			appendedView.setText(outputText);
		}
		else
		{
			appendedView.setVisibility(View.GONE);
		}
		
		// Supervision
		appendedView = (TextView) mResultView.findViewById(R.id.supervision);
		outputText = item.getSupervision();
		if (!outputText.equals("Not Specified"))
		{
			appendedView.setText(outputText);
		}
		else
		{
			appendedView.setVisibility(View.GONE);
		}
		
		// Notes
		appendedView = (TextView) mResultView.findViewById(R.id.notes);
		spacer = mResultView.findViewById(R.id.spacer2);
		outputText = item.getNotes();
		// Empty notes hide both the notes row and spacer2, so no blank gap is left under the other
		// rows.
		if (!outputText.equals(""))
		{
			appendedView.setText(outputText);
		}
		else
		{
			appendedView.setVisibility(View.GONE);
			spacer.setVisibility(View.GONE);
		}
	}
	
	public void RegionalCard( Procedure item, LinearLayout outputContainer, LayoutInflater li )
	{			
		// Inflate regional view
		View mResultView = li.inflate(R.layout.card_regional_large, outputContainer, false);
		mResultView.findViewById(R.id.cardRegional).setTag("Regional/"+item.getId()); // Card manager will know what to do with this
		outputContainer.addView(mResultView);

		// Enable long press context menu
		LinearLayout overallView = (LinearLayout) mResultView.findViewById(R.id.cardRegional);
		registerForContextMenu(overallView);

		// Procedure name
		appendedView = (TextView) mResultView.findViewById(R.id.procedure);
		outputText = item.getProcedure();
		if (!outputText.equals("Not Specified"))
		{
			appendedView.setText(outputText);
		}
		else
		{
			appendedView.setVisibility(View.GONE);
		}
		
		// USS used?
		appendedView = (TextView) mResultView.findViewById(R.id.uss);
		outputText = item.getUSS();
		// Only the exact string "Yes" shows the guidance label; any other value, "No" included,
		// hides the row.
		if (outputText.equals("Yes"))
		{
			appendedView.setText("Ultrasound Guidance");
		}
		else
		{
			appendedView.setVisibility(View.GONE);
		}
		
		// Notes
		appendedView = (TextView) mResultView.findViewById(R.id.notes);
		// Regional and procedure layouts use spacer1, while the GA layout uses spacer2.
		spacer = mResultView.findViewById(R.id.spacer1);
		outputText = item.getNotes();
		if (!outputText.equals(""))
		{
			appendedView.setText(outputText);
		}
		else
		{
			appendedView.setVisibility(View.GONE);
			spacer.setVisibility(View.GONE);
		}
	}
	
	public void ProcedureCard( Procedure item, LinearLayout outputContainer, LayoutInflater li )
	{			
		// Inflate procedure view
		View mResultView = li.inflate(R.layout.card_procedure_large, outputContainer, false);
		mResultView.findViewById(R.id.cardProcedure).setTag("Procedure/"+item.getId()); // Card manager will know what to do with this
		outputContainer.addView(mResultView);

		// Enable long press context menu
		LinearLayout overallView = (LinearLayout) mResultView.findViewById(R.id.cardProcedure);
		registerForContextMenu(overallView);

		// Procedure name
		appendedView = (TextView) mResultView.findViewById(R.id.procedure);
		outputText = item.getProcedure();
		if (!outputText.equals("Not Specified"))
		{
			appendedView.setText(outputText);
		}
		else
		{
			appendedView.setVisibility(View.GONE);
		}
				
		// USS used?
		appendedView = (TextView) mResultView.findViewById(R.id.uss);
		outputText = item.getUSS();
		if (outputText.equals("Yes"))
		{
			appendedView.setText("Ultrasound Guidance");
		}
		else
		{
			appendedView.setVisibility(View.GONE);
		}
				
		// Notes
		appendedView = (TextView) mResultView.findViewById(R.id.notes);
		spacer = mResultView.findViewById(R.id.spacer1);
		outputText = item.getNotes();
		if (!outputText.equals(""))
		{
			appendedView.setText(outputText);
		}
		else
		{
			appendedView.setVisibility(View.GONE);
			spacer.setVisibility(View.GONE);
		}
	}
	
	public void IncidentCard( Procedure item, LinearLayout outputContainer, LayoutInflater li )
	{			
		// Inflate incident view
		View mResultView = li.inflate(R.layout.card_incident_large, outputContainer, false);
		mResultView.findViewById(R.id.cardIncident).setTag("Incident/"+item.getId()); // Card manager will know what to do with this
		outputContainer.addView(mResultView);

		// Enable long press context menu
		LinearLayout overallView = (LinearLayout) mResultView.findViewById(R.id.cardIncident);
		registerForContextMenu(overallView);

		// Procedure name
		appendedView = (TextView) mResultView.findViewById(R.id.title);
		outputText = item.getProcedure();
		// Incident and reflection cards always set title and notes, with no hiding, so empty
		// values leave blank rows.
		appendedView.setText(outputText);
		
		// Notes
		appendedView = (TextView) mResultView.findViewById(R.id.notes);
		outputText = item.getNotes();
		appendedView.setText(outputText);
	}
	
	public void ReflectionCard( Procedure item, LinearLayout outputContainer, LayoutInflater li )
	{			
		// Inflate reflection view
		View mResultView = li.inflate(R.layout.card_reflection_large, outputContainer, false);
		mResultView.findViewById(R.id.cardReflection).setTag("Reflection/"+item.getId()); // Card manager will know what to do with this
		outputContainer.addView(mResultView);

		// Enable long press context menu
		LinearLayout overallView = (LinearLayout) mResultView.findViewById(R.id.cardReflection);
		registerForContextMenu(overallView);

		// Procedure name
		appendedView = (TextView) mResultView.findViewById(R.id.title);
		outputText = item.getProcedure();
		appendedView.setText(outputText);
		
		// Notes
		appendedView = (TextView) mResultView.findViewById(R.id.notes);
		outputText = item.getNotes();
		appendedView.setText(outputText);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Update global vars with the clicked item
		String[] output = v.getTag().toString().split("/");
		clickedItemType = output[0];
		clickedItemID = output[1];
		
		// Create menu
		menu.setHeaderTitle("Options");
		// Both items get the same item id, the card's view id, so Edit and Delete can only be told
		// apart by their titles.
		menu.add(0, v.getId(), 0, "Edit");//groupId, itemId, order, title
		menu.add(0, v.getId(), 0, "Delete");
    }
}
