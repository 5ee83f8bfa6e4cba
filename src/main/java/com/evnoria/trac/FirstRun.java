/*
 * Shows the first-run layout; no other behaviour is defined here.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.os.Bundle;

public class FirstRun extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstrun);
	}
	
}
