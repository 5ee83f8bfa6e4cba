package com.evnoria.trac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Lock screen. Typed text is checked against the token that PasswordSet stores under "passValue"
 * in the shared "com.evnoria.trac" preferences.
 */
public class PasswordEnter extends Activity {

	// Google Analytics
	EasyTracker easyTracker;

	// Declare preference file variable
	SharedPreferences prefs;

	// Declare the stored password variable
	String savedPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_enter);

		// Google Analytics
		easyTracker = EasyTracker.getInstance(this);

		// Retrieve saved data from preferences file
		prefs = getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);
		// When no password was ever saved, this is the default empty string.
		savedPass = prefs.getString("passValue", "");

		// Establish fonts
		Typeface FontGFRegular = Typeface.createFromAsset(getAssets(),
				"fonts/strokeRegular.otf");

		// Set fonts
		TextView passwordLabel = (TextView) findViewById(R.id.passLabel);
		passwordLabel.setTypeface(FontGFRegular);

		// Check the password on every text change and open the main menu once it matches
		final EditText passInput = (EditText) findViewById(R.id.input_pass);
		passInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			// Runs after every edit, so there is no submit step. The screen unlocks as soon as the
			// typed text matches. Input is trimmed, matching the trim PasswordSet applies before
			// making the digest.
			public void afterTextChanged(Editable s) {
				String inputContent = passInput.getText().toString().trim();
				if (PasswordToken.validate(inputContent, savedPass)) {
					Intent intent = new Intent(getApplicationContext(),
							MainMenu.class);
					startActivity(intent);
					// Finishing removes the lock screen from the back stack, so Back from MainMenu
					// does not return here.
					finish();
				}
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		// Google Analytics
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Google Analytics
		EasyTracker.getInstance(this).activityStop(this);
	}

}
