/*
 * Lets the user set, confirm or turn off the lock password kept in the shared "com.evnoria.trac"
 * preferences. Both fields start with placeholder text, which focus clears before masking the
 * input. createPassword treats the placeholders as empty, requires two equal non-empty entries,
 * then stores a PasswordToken digest under "passValue" and sets "passSet" to true. disablePassword
 * only sets "passSet" to false.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class PasswordSet extends Activity {

	// Google Analytics
	EasyTracker easyTracker;

	// Declare text fields and preference file variable
	SharedPreferences prefs;
	EditText pass1edit;
	EditText pass2edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_set);

		// Google Analytics
		easyTracker = EasyTracker.getInstance(this);

		// Retrieve saved data from preferences file
		prefs = getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);

		// Establish fonts
		Typeface.createFromAsset(getAssets(),
				"fonts/disco.ttf");
		Typeface FontGFRegular = Typeface.createFromAsset(getAssets(),
				"fonts/strokeRegular.otf");

		// Define submit button font
		Button returnHome = (Button) findViewById(R.id.submitButton);
		returnHome.setTypeface(FontGFRegular);

		// Define text fields
		pass1edit = (EditText) findViewById(R.id.input_pass1);
		pass2edit = (EditText) findViewById(R.id.input_pass2);

		// Set focus change listener to clear boilerplate text
		pass1edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String checkString = pass1edit.getText().toString();
					// The placeholder must match exactly, so text the user has already typed is
					// never cleared. Masking is switched on only here, which keeps the placeholder
					// readable until the field is first focused.
					if (checkString.equals("Set Password")) {
						pass1edit.setText("");
						pass1edit.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
					}
				}
			}
		});

		// Set focus change listener to clear boilerplate text
		pass2edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String checkString = pass2edit.getText().toString();
					// Same rule as the first field, using its own placeholder "Retype Password".
					if (checkString.equals("Retype Password")) {
						pass2edit.setText("");
						pass2edit.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
					}
				}
			}
		});

		// Show cancel password option if already enabled
		Boolean isPassEnabled = prefs.getBoolean("passSet", false);
		// getBoolean defaults to false, so the deactivate section stays hidden until a password
		// has been saved at least once.
		if (isPassEnabled) {
			// Show deactivate section
			LinearLayout deactivateSection = (LinearLayout) findViewById(R.id.deactivateSection);
			deactivateSection.setVisibility(View.VISIBLE);
			// Establish deactivate button with fonts
			Button deactivateButton = (Button) findViewById(R.id.deactivateButton);
			deactivateButton.setTypeface(FontGFRegular);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Google Analytics
		easyTracker.activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Google Analytics
		easyTracker.activityStop(this);
	}

	public void goBack(View view) {
		finish();
	}

	/**
	 * Clears either placeholder when the field is clicked. Unlike the focus listeners, it does not
	 * turn on masking.
	 */
	public void passInputClick(View view) {
		EditText b = (EditText) view;
		String buttonText = b.getText().toString();

		// If first load and typing present, clear
		if (buttonText.equals("Set Password")
				|| buttonText.equals("Retype Password")) {
			b.setText("");
		}

	}

	public void createPassword(View view) {
		String pass1 = pass1edit.getText().toString().trim();
		// Untouched fields still hold their placeholders. Mapping them to "" makes an empty submit
		// show "Please enter a password" instead of saving the placeholder as the password.
		if (pass1.equals("Set Password")) {
			pass1 = "";
		}
		String pass2 = pass2edit.getText().toString().trim();
		if (pass2.equals("Retype Password")) {
			pass2 = "";
		}
		if (pass1.equals("") || pass1.equals(null)) {
			Toast.makeText(getApplicationContext(), "Please enter a password",
					Toast.LENGTH_SHORT).show();
		} else if (pass2.equals("") || pass2.equals(null)) {
			Toast.makeText(getApplicationContext(),
					"Please retype your password", Toast.LENGTH_SHORT).show();
		} else if (!pass1.equals(pass2)) {
			Toast.makeText(getApplicationContext(),
					"Your passwords do not match", Toast.LENGTH_SHORT).show();
		} else {
			// No errors, crypto then save password
			String token = PasswordToken.makeDigest(pass1);
			SharedPreferences.Editor spe = prefs.edit();
			spe.putString("passValue", token);
			spe.putBoolean("passSet", true);
			// commit writes the token and the flag together before finish returns the user to the
			// previous screen.
			spe.commit();

			Toast.makeText(getApplicationContext(),
					"Password Set Successfully", Toast.LENGTH_SHORT).show();

			// Return to settings
			finish();
		}

	}

	public void disablePassword(View view) {
		SharedPreferences.Editor spe = prefs.edit();
		// Only the flag is cleared. The old "passValue" token stays stored until a new password
		// overwrites it.
		spe.putBoolean("passSet", false);
		spe.commit();

		Toast.makeText(getApplicationContext(),
				"Password Protection Cancelled", Toast.LENGTH_SHORT).show();

		// Return to settings
		finish();
	}

}
