/*
 * Robolectric tests that drive the app's first-run, password, settings and backup screens through
 * their views, then check three things: the shared preferences file "com.evnoria.trac", the
 * encounters database, and which activity was started next. The helpers launch an activity, type
 * into fields and click them, and then pop the next started Intent to read its target class name.
 * Every test relies on starting with no stored preferences and no database rows, because refused
 * submits are checked by asserting that the preferences stay empty.
 */
package com.evnoria.trac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs on Robolectric, so activities, the main looper, dialogs, toasts and started Intents are
 * simulated in the JVM and can be inspected through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupAndSettingsTest {

	/**
	 * The background colour a refused input field is expected to carry; it is compared with the
	 * colour background() reads from the field's GradientDrawable.
	 */
	private static final int INCORRECT = 0xFFFDE4E4;

	private Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE; the app keeps the user's details, password state and setup
	 * date under this file name.
	 */
	private SharedPreferences prefs() {
		return context().getSharedPreferences("com.evnoria.trac", 0);
	}

	/**
	 * Clears the queue of started Intents first, so an Intent left over from an earlier screen is
	 * never read as this activity's next one; setup() then takes the activity through create,
	 * start and resume before it is returned.
	 */
	private <T extends Activity> T start(Class<T> screen) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return Robolectric.buildActivity(screen, new Intent(context(), screen)).setup().get();
	}

	/**
	 * Pops the next queued started Intent, so each call consumes one; returns null when nothing
	 * was started, which is how tests assert that a refused action navigated nowhere.
	 */
	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * setText fires any TextWatcher on the field, which PasswordEnter's tests depend on, since
	 * unlocking happens without any button press.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Throws ClassCastException if the view's background is not a GradientDrawable; the default
	 * colour of its colour state list is what gets compared with INCORRECT.
	 */
	private static int background(Activity activity, int id) {
		return ((GradientDrawable) activity.findViewById(id).getBackground()).getColor().getDefaultColor();
	}

	/**
	 * Writes the values SetupDetails would store, plus detailssetup=true, which makes Splash route
	 * to MainMenu instead of SetupDetails; commit() is synchronous, so the next activity reads
	 * these values.
	 */
	private void saveDetails(String first, String last) {
		prefs().edit().putString("title", "Dr").putString("firstname", first).putString("lastname", last)
				.putString("gmc", "7654321").putString("grade", "ST4").putString("trust", "North")
				.putBoolean("detailssetup", true).commit();
	}

	/**
	 * Opens a data source, counts the rows and closes it, so no connection stays open across
	 * screens.
	 */
	private int optionCount() {
		EncountersDataSource data = new EncountersDataSource(context());
		data.open();
		int count = data.getAllOptions().size();
		data.close();
		return count;
	}

	private int encounterCount() {
		EncountersDataSource data = new EncountersDataSource(context());
		data.open();
		int count = data.getAllEncounters().size();
		data.close();
		return count;
	}

	private void fillDetails(Activity activity, String first, String last) {
		type(activity, R.id.input_title, "Dr");
		type(activity, R.id.input_firstname, first);
		type(activity, R.id.input_lastname, last);
		type(activity, R.id.input_gmc, "1234567");
		type(activity, R.id.input_grade, "CT2");
		type(activity, R.id.input_trust, "St Elsewhere");
	}

	/**
	 * Clicks the given button on the most recent dialog, then idles the main looper so that work
	 * posted by the click has run before any assertion.
	 */
	private static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String clickAndNext(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return next(activity);
	}

	@Test
	public void splashRoutesAndLoadsOptionsOnce() {
		// With empty preferences, Splash routes to setup and also loads the option list (over 100
		// rows).
		assertEquals(SetupDetails.class.getName(), next(start(Splash.class)));
		int options = optionCount();
		assertTrue(options > 100);
		saveDetails("Ann", "Lee");
		assertEquals(MainMenu.class.getName(), next(start(Splash.class)));
		// A second Splash run must not insert the options again; the count stays the same.
		assertEquals(options, optionCount());
		// Once passSet is true, Splash sends the user to PasswordEnter and finishes itself.
		prefs().edit().putBoolean("passSet", true).commit();
		Splash splash = start(Splash.class);
		assertEquals(PasswordEnter.class.getName(), next(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void setupDetailsSavesAndOpensTerms() {
		SetupDetails activity = start(SetupDetails.class);
		// The last name is padded with spaces; the check below expects "Lee", so input is trimmed
		// before it is saved.
		fillDetails(activity, "Ann", " Lee ");
		assertEquals(SetupTerms.class.getName(), clickAndNext(activity, R.id.submitButton));
		SharedPreferences prefs = prefs();
		assertEquals("Dr", prefs.getString("title", null));
		assertEquals("Ann", prefs.getString("firstname", null));
		assertEquals("Lee", prefs.getString("lastname", null));
		assertEquals("1234567", prefs.getString("gmc", null));
		assertEquals("CT2", prefs.getString("grade", null));
		assertEquals("St Elsewhere", prefs.getString("trust", null));
		assertTrue(prefs.getBoolean("detailssetup", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setupDetailsWithoutANameSavesNothingMarksItAndScrollsUp() {
		SetupDetails activity = start(SetupDetails.class);
		ScrollView scroll = (ScrollView) activity.findViewById(R.id.mainScrollView);
		// A last name made only of spaces counts as missing.
		fillDetails(activity, "Ann", "   ");
		// Scrolls down so that the later getScrollY()==0 check shows the screen was scrolled back
		// to the top.
		scroll.scrollTo(0, 200);
		assertNull(clickAndNext(activity, R.id.submitButton));
		assertTrue(prefs().getAll().isEmpty());
		assertEquals(INCORRECT, background(activity, R.id.input_lastname));
		assertFalse(INCORRECT == background(activity, R.id.input_firstname));
		// Lets a posted or animated scroll to the top finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, scroll.getScrollY());

		// An empty first name is refused, and the marker moves from the last-name field to the
		// first-name field.
		type(activity, R.id.input_firstname, "");
		type(activity, R.id.input_lastname, "Lee");
		assertNull(clickAndNext(activity, R.id.submitButton));
		assertTrue(prefs().getAll().isEmpty());
		assertEquals(INCORRECT, background(activity, R.id.input_firstname));
		assertFalse(INCORRECT == background(activity, R.id.input_lastname));

		// With both names present the submit goes through and the first-name marker is cleared.
		type(activity, R.id.input_firstname, "Ann");
		assertEquals(SetupTerms.class.getName(), clickAndNext(activity, R.id.submitButton));
		assertFalse(INCORRECT == background(activity, R.id.input_firstname));
	}

	@Test
	public void setupTermsGreetsLinksAndContinues() {
		saveDetails("Ann", "Lee");
		SetupTerms activity = start(SetupTerms.class);
		// The greeting is built from the stored firstname.
		assertTrue(((TextView) activity.findViewById(R.id.introText)).getText().toString().startsWith("Thanks Ann! "));
		activity.findViewById(R.id.termsButton).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getData().getScheme().startsWith("http"));
		// setupDate is stored in whole seconds since the epoch, so the bounds are taken in seconds
		// too.
		long before = System.currentTimeMillis() / 1000L;
		assertEquals(MainMenu.class.getName(), clickAndNext(activity, R.id.submitButton));
		long stored = prefs().getLong("setupDate", 0);
		assertTrue(stored >= before && stored <= System.currentTimeMillis() / 1000L);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mainMenuTilesOpenTheirScreens() {
		MainMenu menu = start(MainMenu.class);
		assertEquals(AddRecord.class.getName(), clickAndNext(menu, R.id.newEncounterButton));
		assertEquals(ViewRecords.class.getName(), clickAndNext(menu, R.id.viewRecordsButton));
		assertEquals(ReportType.class.getName(), clickAndNext(menu, R.id.reportsButton));
		assertEquals(ImportRecords.class.getName(), clickAndNext(menu, R.id.importRecordsButton));
		assertEquals(Settings.class.getName(), clickAndNext(menu, R.id.settingsButton));
	}

	/**
	 * A null argument leaves that field untouched, so text typed in an earlier call on the same
	 * activity carries over. Each refusal must show the given toast, store no password, and keep
	 * the screen open.
	 */
	private void assertPasswordRefused(PasswordSet activity, String pass1, String pass2, String toast) {
		if (pass1 != null) {
			type(activity, R.id.input_pass1, pass1);
		}
		if (pass2 != null) {
			type(activity, R.id.input_pass2, pass2);
		}
		activity.findViewById(R.id.submitButton).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("passValue"));
		assertFalse(prefs().getBoolean("passSet", false));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void passwordSetRefusesEmptyOrDifferentPasswords() {
		PasswordSet activity = start(PasswordSet.class);
		assertPasswordRefused(activity, null, null, "Please enter a password");
		// A password made only of spaces counts as empty.
		assertPasswordRefused(activity, "  ", null, "Please enter a password");
		assertPasswordRefused(activity, "secret", null, "Please retype your password");
		assertPasswordRefused(activity, "secret", "", "Please retype your password");
		// Passwords are compared case-sensitively.
		assertPasswordRefused(activity, "secret", "Secret", "Your passwords do not match");
	}

	@Test
	public void passwordSetStoresTokenAndCanBeDisabled() {
		PasswordSet activity = start(PasswordSet.class);
		assertEquals(View.GONE, activity.findViewById(R.id.deactivateSection).getVisibility());
		type(activity, R.id.input_pass1, "secret");
		// The trailing space still matches "secret", so both entries are trimmed before
		// comparison.
		type(activity, R.id.input_pass2, "secret ");
		activity.findViewById(R.id.submitButton).performClick();
		assertTrue(prefs().getBoolean("passSet", false));
		// The stored passValue is checked through PasswordToken.validate against the plain
		// password.
		assertTrue(PasswordToken.validate("secret", prefs().getString("passValue", "")));
		assertTrue(activity.isFinishing());

		activity = start(PasswordSet.class);
		// The deactivate section only appears once a password has been set.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.deactivateSection).getVisibility());
		activity.findViewById(R.id.deactivateButton).performClick();
		// The default here is true, so this assertion passes only if false was actually stored.
		assertFalse(prefs().getBoolean("passSet", true));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Focusing an empty field leaves it empty, and text the user typed survives focus changes;
	 * only the literal placeholder "Retype Password" is cleared when the field is clicked.
	 */
	@Test
	public void passwordFieldsDropTheirPlaceholderOnly() {
		PasswordSet activity = start(PasswordSet.class);
		EditText pass1 = (EditText) activity.findViewById(R.id.input_pass1);
		EditText pass2 = (EditText) activity.findViewById(R.id.input_pass2);
		pass1.requestFocus();
		assertEquals("", pass1.getText().toString());
		pass1.setText("typed");
		pass2.requestFocus();
		pass1.requestFocus();
		assertEquals("typed", pass1.getText().toString());
		pass2.setText("Retype Password");
		pass2.performClick();
		assertEquals("", pass2.getText().toString());
	}

	@Test
	public void passwordEnterUnlocksOnlyWithTheRightPassword() {
		saveDetails("Ann", "Lee");
		// Stores a digest made by PasswordToken.makeDigest, so the lock screen can validate typed
		// text against it.
		prefs().edit().putString("passValue", PasswordToken.makeDigest("secret")).putBoolean("passSet", true).commit();
		// Uses the exact Intent Splash starts, so PasswordEnter is launched as it would be in the
		// app.
		Intent lock = shadowOf(start(Splash.class)).getNextStartedActivity();
		PasswordEnter activity = Robolectric.buildActivity(PasswordEnter.class, lock).setup().get();
		EditText input = (EditText) activity.findViewById(R.id.input_pass);
		// A prefix of the password and a different-case spelling must both leave the screen
		// locked.
		input.setText("secre");
		input.setText("Secret");
		assertNull(next(activity));
		assertFalse(activity.isFinishing());
		// Typing the right password unlocks on the text change alone and opens MainMenu.
		input.setText("secret");
		assertEquals(MainMenu.class.getName(), next(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void passwordEnterWithoutAStoredTokenStaysLocked() {
		// passSet is true but no passValue exists, so no input, not even empty text, may unlock.
		prefs().edit().putBoolean("passSet", true).commit();
		PasswordEnter activity = start(PasswordEnter.class);
		EditText input = (EditText) activity.findViewById(R.id.input_pass);
		input.setText("x");
		input.setText("");
		assertNull(next(activity));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void settingsTilesOpenTheirScreens() {
		Settings settings = start(Settings.class);
		assertEquals(EditDetails.class.getName(), clickAndNext(settings, R.id.editDetails));
		assertEquals(PasswordSet.class.getName(), clickAndNext(settings, R.id.createPassword));
		assertEquals(ImportRCOA.class.getName(), clickAndNext(settings, R.id.importRecords));
		assertEquals(ExportRecords.class.getName(), clickAndNext(settings, R.id.exportRecords));
		assertEquals(BackupRestore.class.getName(), clickAndNext(settings, R.id.backupDatabase));
	}

	@Test
	public void settingsResetAsksThenClearsEverythingAndRestarts() {
		// Running Splash first creates propofol.db, filled with options, so the reset can be seen
		// deleting the file.
		start(Splash.class);
		saveDetails("Ann", "Lee");
		File database = context().getDatabasePath("propofol.db");
		assertTrue(database.exists());
		Settings settings = start(Settings.class);

		settings.findViewById(R.id.resetApp).performClick();
		// Declining keeps both the preferences and the database, and starts nothing.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Ann", prefs().getString("firstname", null));
		assertTrue(database.exists());
		assertNull(next(settings));

		settings.findViewById(R.id.resetApp).performClick();
		// Confirming clears every preference and deletes the database. It then restarts Splash
		// with FLAG_ACTIVITY_CLEAR_TASK so that no old screen remains.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs().getAll().isEmpty());
		assertFalse(database.exists());
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Run from the restart Intent, Splash finds no details and goes back to first-time setup.
		assertEquals(SetupDetails.class.getName(), next(Robolectric.buildActivity(Splash.class, restart).setup().get()));
	}

	@Test
	public void editDetailsShowsAndUpdatesDetails() {
		saveDetails("Ann", "Lee");
		EditDetails activity = start(EditDetails.class);
		assertEquals("Ann", ((EditText) activity.findViewById(R.id.input_firstname)).getText().toString());
		assertEquals("Lee", ((EditText) activity.findViewById(R.id.input_lastname)).getText().toString());
		assertEquals("7654321", ((EditText) activity.findViewById(R.id.input_gmc)).getText().toString());
		assertEquals("North", ((EditText) activity.findViewById(R.id.input_trust)).getText().toString());

		// An emptied last name is refused: it is marked, the stored value stays "Lee", and the
		// screen stays open.
		type(activity, R.id.input_lastname, "");
		activity.findViewById(R.id.submitButton).performClick();
		assertEquals(INCORRECT, background(activity, R.id.input_lastname));
		assertFalse(INCORRECT == background(activity, R.id.input_firstname));
		assertEquals("Lee", prefs().getString("lastname", null));
		assertFalse(activity.isFinishing());

		// fillDetails overwrites all six fields, so grade changes from ST4 to CT2 as well as the
		// names.
		fillDetails(activity, "Bea", "Kay");
		activity.findViewById(R.id.submitButton).performClick();
		assertFalse(INCORRECT == background(activity, R.id.input_lastname));
		assertEquals("Bea", prefs().getString("firstname", null));
		assertEquals("Kay", prefs().getString("lastname", null));
		assertEquals("CT2", prefs().getString("grade", null));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backupThenRestoreBringsBackADeletedEncounter() {
		// Starting Splash creates the database before an encounter is inserted directly.
		start(Splash.class);
		EncountersDataSource data = new EncountersDataSource(context());
		data.open();
		Encounter encounter = data.createEncounter("1700000000", "14/11/2023", "09:00", "10:00", "Theatre 1", "M1", "01/01/1980", "43", "M");
		data.close();
		BackupRestore activity = start(BackupRestore.class);

		activity.findViewById(R.id.restoreButton).performClick();
		// Restoring before any backup exists only shows a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No backup found"));

		activity.findViewById(R.id.backupButton).performClick();
		// The backup is written to Trac/propofol_backup.db under external storage and must not be
		// empty.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Trac/propofol_backup.db").length() > 0);

		data.open();
		data.deleteEncounter(encounter);
		data.close();
		assertEquals(0, encounterCount());

		activity.findViewById(R.id.restoreButton).performClick();
		// Restoring replaces the database with the backup, bringing back the deleted encounter.
		assertEquals(1, encounterCount());
	}

	@Test
	public void firstRunShowsItsLayout() {
		FirstRun activity = start(FirstRun.class);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The content frame having a child shows that FirstRun set a layout.
		assertNotNull(content.getChildAt(0));
	}
}
