/*
 * Follows the chain of screens the app opens by itself from a cold start, and checks that every
 * layout resource inflates. start() builds the launch activity, notes its simple class name, then
 * builds whatever activity that one started, until a screen starts nothing.
 */
package com.evnoria.trac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app from its manifest's launcher entry, as the host does, and prints each
 * screen it passes through.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	static List<String> start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		List<String> screens = new ArrayList<String>();
		// The cap of five stops the walk if screens keep starting one another.
		while (intent != null && screens.size() < 5) {
			// Started intents name their class, so only an intent without a component is resolved
			// through the package manager.
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
			screens.add(activity.getClass().getSimpleName());
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			intent = shadowOf(activity).getNextStartedActivity();
		}
		return screens;
	}

	@Test
	public void newUserStartsAtSplashThenSetupDetails() throws Exception {
		// Fresh preferences have no detailssetup, so Splash sends the user to SetupDetails, and
		// the chain must end there.
		assertEquals(Arrays.asList("Splash", "SetupDetails"), start());
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(Activity.class).setup().get());
		// Each public int field of R.layout is a layout id, so new layouts are covered without
		// changes here. The field name labels a failure.
		for (Field layout : R.layout.class.getFields()) {
			assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), null));
		}
	}
}
