/*
 * Drives the logbook through its real screens and database. The tests cover creating an encounter
 * with the AddRecord form, editing it from RecordSingle, the 25-encounter free limit that sends
 * new encounters to Billing, paging in ViewRecords, and the cards and long-press menus of one
 * encounter. Rows are seeded straight through EncountersDataSource, views are worked by clicks and
 * dialog buttons, and both the screen text and the stored values are checked. Started activities
 * never run on their own: next() takes the intent, open() builds it, and returnTo() passes a
 * picker's result back. The count assertions rely on each test starting with an empty database.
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
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EncountersTest {

	private Context app;
	private EncountersDataSource ds;

	/**
	 * Runs before each test. This one open source seeds rows and reads them back for the
	 * assertions.
	 */
	@Before
	public void openDb() {
		app = RuntimeEnvironment.getApplication();
		ds = new EncountersDataSource(app);
		ds.open();
	}

	/**
	 * Seeds an encounter without going through the form, with arguments in table column order, and
	 * returns the new _id.
	 */
	private long encounter(String unix, String date, String start, String end, String location, String mrn, String dob, String age, String sex) {
		return ds.createEncounter(unix, date, start, end, location, mrn, dob, age, sex).getId();
	}

	/**
	 * Reads unix straight from the table, because Encounter has a setter for it but no getter.
	 */
	private String unix(long id) {
		android.database.Cursor c = new MySQLiteHelper(app).getReadableDatabase().rawQuery("SELECT unix FROM encounters WHERE _id = ?", new String[] { String.valueOf(id) });
		c.moveToFirst();
		String unix = c.getString(0);
		c.close();
		return unix;
	}

	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so its
	 * views are laid out and can be clicked.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The id travels as a String extra named insertedId, the same form AddRecord sends back after
	 * an update.
	 */
	private Intent record(long id) {
		return new Intent(app, RecordSingle.class).putExtra("insertedId", String.valueOf(id));
	}

	/**
	 * Takes the next queued started intent off the activity and checks its class. Each call uses
	 * up one intent, so two starts need two calls.
	 */
	private Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Idling the main looper runs whatever the click posted, so a dialog it showed is the latest
	 * dialog when it is read.
	 */
	private static Dialog click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * For the date and time pickers, the positive button delivers the values set on the dialog
	 * just before.
	 */
	private static void ok(Dialog d) {
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * m is zero-based as in DatePicker, so 2024, 2, 7 is 7 March 2024, which the field shows as
	 * 07/03/2024.
	 */
	private static void pickDate(Activity a, int id, int y, int m, int d) {
		DatePickerDialog dialog = (DatePickerDialog) click(a, id);
		dialog.updateDate(y, m, d);
		ok(dialog);
	}

	/**
	 * h is on the 24-hour clock, so 13, 40 shows as 13:40.
	 */
	private static void pickTime(Activity a, int id, int h, int m) {
		TimePickerDialog dialog = (TimePickerDialog) click(a, id);
		dialog.updateTime(h, m);
		ok(dialog);
	}

	/**
	 * Checks the date the picker opens on, with a zero-based month. The three parts are joined
	 * into one string so a failure shows all of them, and the dialog is dismissed without setting
	 * anything.
	 */
	private static void assertPickerOn(Activity a, int id, int y, int m, int d) {
		DatePickerDialog dialog = (DatePickerDialog) click(a, id);
		DatePicker picker = dialog.getDatePicker();
		assertEquals(y + "/" + m + "/" + d, picker.getYear() + "/" + picker.getMonth() + "/" + picker.getDayOfMonth());
		dialog.dismiss();
	}

	/**
	 * The resource id the age view's background was inflated from, which shows which gender circle
	 * is drawn.
	 */
	private static int circle(View v) {
		return shadowOf(v.findViewById(R.id.age).getBackground()).getCreatedFromResId();
	}

	/**
	 * The background must be a plain ColorDrawable, or the cast fails.
	 */
	private static int colour(Activity a, int id) {
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	/**
	 * Long-presses the view, then clicks the item in the resulting list dialog whose text equals
	 * title. The test fails if no item matches.
	 */
	private static void longPressChoose(View v, String title) {
		assertTrue(v.performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (menu.getListView().getAdapter().getItem(i).toString().equals(title)) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/**
	 * Clicking the location field must start Spinner on the Location menu with adding allowed. The
	 * started Spinner is built so the caller can pick from it.
	 */
	private Spinner location(AddRecord add) {
		add.findViewById(R.id.input_location).performClick();
		Intent toSpinner = next(add, Spinner.class);
		assertEquals("Location", toSpinner.getStringExtra("menu"));
		assertEquals("true", toSpinner.getStringExtra("addNew"));
		return open(Spinner.class, toSpinner);
	}

	/**
	 * The picker must already have finished. Its result code and data then reach the caller's
	 * onActivityResult, as the system would deliver them.
	 */
	private void returnTo(Activity caller, Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Uses the exact intent MainMenu's tile started, so AddRecord sees the same extras a user's
	 * tap gives it.
	 */
	private AddRecord newRecordFromMainMenu() {
		MainMenu menu = open(MainMenu.class, new Intent(app, MainMenu.class));
		menu.newEncounter(null);
		return open(AddRecord.class, next(menu, AddRecord.class));
	}

	@Test
	public void addEncounterThroughTheForm() {
		AddRecord add = newRecordFromMainMenu();
		pickDate(add, R.id.input_date, 2024, 2, 7);
		assertEquals("07/03/2024", text(add, R.id.input_date));
		pickTime(add, R.id.input_start_time, 9, 5);
		pickTime(add, R.id.input_end_time, 13, 40);
		assertEquals("09:05", text(add, R.id.input_start_time));
		assertEquals("13:40", text(add, R.id.input_end_time));

		// Only the chosen sex button takes a colour, tertiary for F and secondary for M, and the
		// other goes back to light grey.
		add.findViewById(R.id.input_sex_f).performClick();
		assertEquals(add.getResources().getColor(R.color.tertiary), colour(add, R.id.input_sex_f));
		assertEquals(add.getResources().getColor(R.color.customlightgrey), colour(add, R.id.input_sex_m));
		add.findViewById(R.id.input_sex_m).performClick();
		assertEquals(add.getResources().getColor(R.color.secondary), colour(add, R.id.input_sex_m));
		assertEquals(add.getResources().getColor(R.color.customlightgrey), colour(add, R.id.input_sex_f));

		// Splash has not run in this test, so this is the only Location option and Recovery is row
		// 0 of the Spinner.
		ds.createOption("", "Location", "", "", "Recovery", "", "Recovery", "", "");
		Spinner spinner = location(add);
		((ViewGroup) spinner.findViewById(R.id.outputContainer)).getChildAt(0).findViewById(R.id.spinnerItem).performClick();
		returnTo(add, spinner);
		assertEquals("Recovery", text(add, R.id.input_location));
		// A second pick through Add new replaces the location with the typed text.
		spinner = location(add);
		spinner.findViewById(R.id.add_new).performClick();
		((TextView) spinner.findViewById(R.id.add_new_input)).setText("Theatre 4");
		spinner.findViewById(R.id.add_new_submit).performClick();
		returnTo(add, spinner);
		assertEquals("Theatre 4", text(add, R.id.input_location));

		((TextView) add.findViewById(R.id.input_mrn)).setText("MRN1");
		pickDate(add, R.id.input_dob, 1990, 2, 20);
		assertEquals("20/03/1990", text(add, R.id.input_dob));
		// Age is counted up to the encounter date, not today: 20 March 1990 to 7 March 2024 is 33
		// full years, 13 days short of 34.
		assertEquals("33", text(add, R.id.input_age));

		add.findViewById(R.id.submitButton).performClick();
		Intent toRecord = next(add, RecordSingle.class);
		Encounter e = ds.getEncounter(Long.parseLong(toRecord.getStringExtra("insertedId")));
		// unix joins the start date and time as year/month/day/hour/minute, so 07/03/2024 at 09:05
		// becomes 2024/03/07/09/05.
		assertEquals("2024/03/07/09/05", unix(e.getId()));
		assertEquals("07/03/2024", e.getStartDate());
		assertEquals("13:40", e.getEndTime());
		assertEquals("Theatre 4", e.getLocation());
		assertEquals("20/03/1990", e.getDOB());
		assertEquals("33", e.getAge());
		// The last sex button clicked wins, and it is stored as the single letter M.
		assertEquals("M", e.getSex());
		// After saving, the form closes so Back does not return to it.
		assertTrue(add.isFinishing());
	}

	@Test
	public void submitWithoutDateWarnsAndStoresNothing() {
		AddRecord add = newRecordFromMainMenu();
		add.findViewById(R.id.submitButton).performClick();
		// Without a date, nothing is written, nothing is started, and the form stays open for the
		// date to be set.
		assertEquals("Please set the date for the encounter", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ds.getCountOfEncounters());
		assertNull(shadowOf(add).getNextStartedActivity());
		assertFalse(add.isFinishing());
	}

	@Test
	public void editEncounterFromRecordSingle() {
		long id = encounter("2024/03/07/09/05", "07/03/2024", "09:05", "10:15", "Theatre 1", "M1", "20/03/1990", "33", "F");
		RecordSingle rs = open(RecordSingle.class, record(id));
		((View) rs.findViewById(R.id.date).getParent()).performClick();
		AddRecord add = open(AddRecord.class, next(rs, AddRecord.class));
		assertEquals("Edit Patient Record", text(add, R.id.addPatientTitle));
		assertEquals("UPDATE RECORD", text(add, R.id.submitButton));
		assertEquals("07/03/2024", text(add, R.id.input_date));
		assertEquals("09:05", text(add, R.id.input_start_time));
		assertEquals("10:15", text(add, R.id.input_end_time));
		assertEquals("Theatre 1", text(add, R.id.input_location));
		assertEquals("M1", text(add, R.id.input_mrn));
		assertEquals("20/03/1990", text(add, R.id.input_dob));
		assertEquals("33", text(add, R.id.input_age));
		assertEquals(add.getResources().getColor(R.color.tertiary), colour(add, R.id.input_sex_f));

		// The pickers open on the stored 07/03/2024 and 20/03/1990, with March as month 2.
		assertPickerOn(add, R.id.input_date, 2024, 2, 7);
		assertPickerOn(add, R.id.input_dob, 1990, 2, 20);

		((TextView) add.findViewById(R.id.input_mrn)).setText("M2");
		add.findViewById(R.id.submitButton).performClick();
		Intent back = next(add, RecordSingle.class);
		// An update sends back the same id and adds no row, so the count stays at 1.
		assertEquals(String.valueOf(id), back.getStringExtra("insertedId"));
		assertEquals(1, ds.getCountOfEncounters());
		Encounter e = ds.getEncounter(id);
		assertEquals("M2", e.getMRN());
		// Only the MRN changed, so unix and sex keep their stored values.
		assertEquals("2024/03/07/09/05", unix(e.getId()));
		assertEquals("F", e.getSex());
	}

	@Test
	public void editOfAnEncounterWithNoDateAsksForTheDate() {
		// An encounter stored with every field empty still cannot be saved from the edit form
		// until it has a date, and its unix stays empty.
		long id = encounter("", "", "", "", "", "", "", "", "");
		AddRecord add = open(AddRecord.class, new Intent(app, AddRecord.class).putExtra("insertedId", String.valueOf(id)));
		add.findViewById(R.id.submitButton).performClick();
		assertEquals("Please set the date for the encounter", ShadowToast.getTextOfLatestToast());
		assertEquals("", unix(id));
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	/**
	 * Adds n encounters on days 1 to n of January 2024 at 08:00 in Ward i, aged 20 + i, with odd i
	 * female and even i male. For n = 25 the last is 25/01/2024 in Ward 25, aged 45 and female.
	 */
	private void encounters(int n) {
		for (int i = 1; i <= n; i++) {
			encounter(String.format("2024/01/%02d/08/00", i), String.format("%02d/01/2024", i), "", "", "Ward " + i, "", "", "" + (20 + i), i % 2 == 0 ? "M" : "F");
		}
	}

	/**
	 * At 25 stored encounters a new encounter goes to Billing and the form closes, but editing an
	 * existing encounter still opens the form.
	 */
	@Test
	public void freeLimitSendsNewEncountersToBilling() {
		encounters(25);
		AddRecord add = newRecordFromMainMenu();
		next(add, Billing.class);
		assertTrue(add.isFinishing());

		long id = ds.getAllEncounters().get(0).getId();
		AddRecord edit = open(AddRecord.class, new Intent(app, AddRecord.class).putExtra("insertedId", String.valueOf(id)));
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertFalse(edit.isFinishing());
	}

	/**
	 * 24 encounters is under the limit. The 25th reaches it, and then premium or devmode each lift
	 * it, while clearing both brings Billing back. The preferences file is the com.evnoria.trac
	 * one that Splash also reads.
	 */
	@Test
	public void limitStartsAtTwentyFiveAndIsLiftedOnlyByPremiumOrDevmode() {
		encounters(24);
		assertNull(shadowOf(newRecordFromMainMenu()).getNextStartedActivity());
		encounters(1);
		android.content.SharedPreferences prefs = app.getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("premium", true).commit();
		assertNull(shadowOf(newRecordFromMainMenu()).getNextStartedActivity());
		prefs.edit().putBoolean("premium", false).putBoolean("devmode", true).commit();
		assertNull(shadowOf(newRecordFromMainMenu()).getNextStartedActivity());
		prefs.edit().putBoolean("devmode", false).commit();
		next(newRecordFromMainMenu(), Billing.class);
	}

	/**
	 * Opening Billing writes premium as false, so the key exists even for a new user. The test
	 * expects the purchase to fail here with an error dialog, leaving the main screen shown and
	 * premium still false.
	 */
	@Test
	public void billingStaysUnpaidAndAFailedPurchaseShowsTheError() {
		Billing billing = open(Billing.class, new Intent(app, Billing.class));
		android.content.SharedPreferences prefs = app.getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);
		assertTrue(prefs.contains("premium"));
		assertFalse(prefs.getBoolean("premium", true));
		assertFalse(billing.isFinishing());
		assertNull(shadowOf(billing).getNextStartedActivity());

		billing.findViewById(R.id.subscribeButton).performClick();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("Error: Error purchasing: "));
		assertEquals(View.VISIBLE, billing.findViewById(R.id.screen_main).getVisibility());
		assertFalse(prefs.getBoolean("premium", true));
		assertFalse(billing.isFinishing());
	}

	private ViewGroup rows(Activity a) {
		return (ViewGroup) a.findViewById(R.id.outputContainer);
	}

	/**
	 * Pages hold 10 rows, newest first: 10, then 20, then the last 5 make 25. Because the third
	 * page was short, the button is still shown, and only the next click, which finds nothing,
	 * swaps it for the noMore label.
	 */
	@Test
	public void viewRecordsPagesNewestFirst() {
		encounters(25);
		ViewRecords vr = open(ViewRecords.class, new Intent(app, ViewRecords.class));
		assertEquals(10, rows(vr).getChildCount());
		View first = rows(vr).getChildAt(0);
		assertEquals("25/01/2024", ((TextView) first.findViewById(R.id.patientLine1)).getText().toString());
		assertEquals("Ward 25", ((TextView) first.findViewById(R.id.patientLine2)).getText().toString());
		assertEquals("45", ((TextView) first.findViewById(R.id.age)).getText().toString());
		// Day 25 is odd, so the newest row is female and pink, and the next row, day 24, is male.
		assertEquals(R.drawable.gender_circle_pink, circle(first));
		assertEquals(R.drawable.gender_circle_male, circle(rows(vr).getChildAt(1)));
		// No ga or procedures rows exist yet, so the count is 0.
		assertEquals("0", ((TextView) first.findViewById(R.id.recordsCount)).getText().toString());
		View more = vr.findViewById(R.id.viewMore);
		more.performClick();
		assertEquals(20, rows(vr).getChildCount());
		more.performClick();
		assertEquals(25, rows(vr).getChildCount());
		assertEquals("01/01/2024", ((TextView) rows(vr).getChildAt(24).findViewById(R.id.patientLine1)).getText().toString());
		more.performClick();
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(View.VISIBLE, vr.findViewById(R.id.noMore).getVisibility());

		rows(vr).getChildAt(0).performClick();
		// getAllEncounters also puts the newest first, so its first id matches the top row.
		assertEquals(String.valueOf(ds.getAllEncounters().get(0).getId()), next(vr, RecordSingle.class).getStringExtra("insertedId"));
	}

	@Test
	public void emptyLogbookSaysSo() {
		ViewRecords vr = open(ViewRecords.class, new Intent(app, ViewRecords.class));
		assertEquals(0, rows(vr).getChildCount());
		assertEquals("No records in Logbook", text(vr, R.id.noMore));
		assertEquals(View.VISIBLE, vr.findViewById(R.id.noMore).getVisibility());
		assertEquals(View.GONE, vr.findViewById(R.id.viewMore).getVisibility());
	}

	@Test
	public void viewRecordsRowShowsOperationAndLongPressEditsOrDeletes() {
		long keep = encounter("2024/01/01/08/00", "01/01/2024", "", "", "Ward", "", "", "40", "");
		long gone = encounter("2024/02/01/08/00", "01/02/2024", "", "", "Ward", "", "", "50", "F");
		ds.createGA(String.valueOf(gone), "General", "Hernia repair", "Elective", "2", "LMA", "Solo", "", "");
		ds.createProcedure(String.valueOf(gone), "Procedure", "Vascular", "Arterial line", "No", "");
		ViewRecords vr = open(ViewRecords.class, new Intent(app, ViewRecords.class));
		View row = rows(vr).getChildAt(0);
		// The newer encounter is on top. Its second line shows the GA's procedure, and the count
		// adds its one GA to its one procedure to make 2.
		assertEquals("Hernia repair", ((TextView) row.findViewById(R.id.patientLine2)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.recordsCount)).getText().toString());

		longPressChoose(row, "Edit");
		assertEquals(String.valueOf(gone), next(vr, RecordSingle.class).getStringExtra("insertedId"));

		// Delete removes the encounter together with its ga and procedures rows, then restarts
		// ViewRecords, which lists only keep.
		longPressChoose(row, "Delete");
		Intent again = next(vr, ViewRecords.class);
		assertEquals(1, ds.getCountOfEncounters());
		assertEquals(keep, ds.getAllEncounters().get(0).getId());
		assertTrue(ds.getGAByEncounter(String.valueOf(gone)).isEmpty());
		assertTrue(ds.getProceduresByCriteria(String.valueOf(gone), "", "").isEmpty());
		assertEquals(1, rows(open(ViewRecords.class, again)).getChildCount());
	}

	@Test
	public void recordSingleHeaderFollowsTheStoredValues() {
		RecordSingle rs = open(RecordSingle.class, record(encounter("u", "07/03/2024", "09:05", "10:15", "Theatre 1", "M1", "20/03/1990", "33", "F")));
		assertEquals("33", text(rs, R.id.age));
		assertEquals(R.drawable.gender_circle_pink, circle(rs.getWindow().getDecorView()));
		assertEquals("M1", text(rs, R.id.patientLine1));
		assertEquals("20/03/1990", text(rs, R.id.patientLine2));
		assertEquals("07/03/2024", text(rs, R.id.date));
		// Start and end times are joined with " - ".
		assertEquals("09:05 - 10:15", text(rs, R.id.time));
		assertEquals("Theatre 1", text(rs, R.id.location));
		assertEquals(View.VISIBLE, rs.findViewById(R.id.nothing_here).getVisibility());

		// With no MRN the first line reads View Patient, with no sex the circle is grey, and with
		// no date the date reads No date. With only an end time the time line is that time alone,
		// and an empty location hides its view.
		rs = open(RecordSingle.class, record(encounter("u", "", "", "11:00", "", "", "", "", "")));
		assertEquals("View Patient", text(rs, R.id.patientLine1));
		assertEquals(R.drawable.gender_circle_grey, circle(rs.getWindow().getDecorView()));
		assertEquals("No date", text(rs, R.id.date));
		assertEquals("11:00", text(rs, R.id.time));
		assertEquals(View.GONE, rs.findViewById(R.id.location).getVisibility());
	}

	@Test
	public void recordSingleCardsInOrderAndAddOpensTheChosenForm() {
		long id = encounter("u", "07/03/2024", "", "", "", "", "", "33", "M");
		String p = String.valueOf(id);
		ds.createProcedure(p, "Reflection", "", "Learnt", "", "Notes R");
		ds.createProcedure(p, "Incident", "", "Fall", "", "Notes I");
		ds.createProcedure(p, "Procedure", "Vascular", "Arterial line", "Yes", "");
		ds.createProcedure(p, "Regional", "Upper limb", "Axillary", "No", "");
		ds.createGA(p, "General", "Hernia repair", "Elective", "2", "LMA", "Solo", "", "");
		RecordSingle rs = open(RecordSingle.class, record(id));
		ViewGroup cards = (ViewGroup) rs.findViewById(R.id.patientProcedures);
		// The cards follow this fixed order whatever order the rows were created in: ga first,
		// then Regional, Procedure, Incident and Reflection.
		int[] order = { R.id.cardGA, R.id.cardRegional, R.id.cardProcedure, R.id.cardIncident, R.id.cardReflection };
		assertEquals(5, cards.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(order[i], cards.getChildAt(i).getId());
		}
		assertEquals(View.GONE, rs.findViewById(R.id.nothing_here).getVisibility());
		assertEquals("ASA-2", ((TextView) cards.getChildAt(0).findViewById(R.id.asa)).getText().toString());
		// A uss of "Yes" shows the Ultrasound Guidance label on the procedure card.
		assertEquals("Ultrasound Guidance", ((TextView) cards.getChildAt(2).findViewById(R.id.uss)).getText().toString());

		// Running Splash fills the options table from assets/options.csv, which gives SpinnerTree
		// the items it lists.
		Robolectric.buildActivity(Splash.class).setup();
		String[] titles = { "Operation/GA", "Regional Anaesthetics", "Procedures", "Incidents", "Reflection" };
		Class<?>[] forms = { ProcedureGeneralAnaesthetic.class, ProcedureRegionalAnaesthetic.class, ProcedureProcedure.class, ProcedureIncident.class, ProcedureReflection.class };
		for (int i = 0; i < 5; i++) {
			rs.findViewById(R.id.submitButton).performClick();
			Intent toTree = next(rs, SpinnerTree.class);
			SpinnerTree tree = open(SpinnerTree.class, toTree);
			ViewGroup items = (ViewGroup) tree.findViewById(R.id.outputContainer);
			for (int j = 0; j < items.getChildCount(); j++) {
				View item = items.getChildAt(j).findViewById(R.id.spinnerItem);
				// Items are matched by their tag, which holds the title, and clicking one finishes
				// the tree with that choice.
				if (titles[i].equals(item.getTag())) {
					item.performClick();
				}
			}
			returnTo(rs, tree);
			// The chosen title decides which form opens, and each form receives the encounter id
			// as insertedId.
			assertEquals(p, next(rs, forms[i]).getStringExtra("insertedId"));
		}
	}

	@Test
	public void cardLongPressEditsOrDeletesJustThatItem() {
		long id = encounter("u", "07/03/2024", "", "", "", "", "", "33", "M");
		String p = String.valueOf(id);
		ds.createGA(p, "General", "Hernia repair", "Elective", "2", "LMA", "Solo", "", "");
		long incident = ds.createProcedure(p, "Incident", "", "Fall", "", "Notes I").getId();
		ds.createProcedure(p, "Reflection", "", "Learnt", "", "Notes R");
		RecordSingle rs = open(RecordSingle.class, record(id));
		ViewGroup cards = (ViewGroup) rs.findViewById(R.id.patientProcedures);

		// GA comes first, so card 1 is the incident. Edit passes both the encounter id and the
		// incident's own id as editId, and the form loads the stored title and notes.
		longPressChoose(cards.getChildAt(1), "Edit");
		Intent edit = next(rs, ProcedureIncident.class);
		assertEquals(p, edit.getStringExtra("insertedId"));
		assertEquals(String.valueOf(incident), edit.getStringExtra("editId"));
		ProcedureIncident form = open(ProcedureIncident.class, edit);
		assertEquals("Fall", text(form, R.id.input_title));
		assertEquals("Notes I", text(form, R.id.input_notes));

		// Deleting the GA card removes only its row and restarts RecordSingle, where the incident
		// and reflection remain as two cards.
		longPressChoose(cards.getChildAt(0), "Delete");
		Intent again = next(rs, RecordSingle.class);
		assertTrue(ds.getGAByEncounter(p).isEmpty());
		assertEquals(2, ds.getProceduresByCriteria(p, "", "").size());
		assertEquals(2, ((ViewGroup) open(RecordSingle.class, again).findViewById(R.id.patientProcedures)).getChildCount());
	}
}
