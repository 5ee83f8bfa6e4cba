/*
 * Robolectric tests that drive the report screens end to end and check the PDFs they write. Each
 * test starts from a mounted external storage state, a user profile in shared preferences (the
 * name, number, grade and trust that appear in report headers) and an open EncountersDataSource.
 * Most tests seed encounters, open ReportCreate or ReportReflections, and set filters through the
 * ReportFields screen using the fields, pick and handBack helpers. They then generate the report
 * with create and read the PDF text back with PDFBox to check counts, headers and filtering.
 */
package com.evnoria.trac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/**
	 * Opened in setUp before each test; the seed and encounter helpers write through it, and the
	 * activities under test read the same application database.
	 */
	private EncountersDataSource db;

	@Before
	public void setUp() {
		// Report generation writes under external storage, so it must look mounted; one test
		// overrides this to check the failure path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RuntimeEnvironment.getApplication().getSharedPreferences("com.evnoria.trac", 0).edit()
				.putString("title", "Dr").putString("firstname", "Ann").putString("lastname", "Lee")
				.putString("gmc", "1234567").putString("grade", "ST4").putString("trust", "North Trust").commit();
		db = new EncountersDataSource(RuntimeEnvironment.getApplication());
		db.open();
	}

	/**
	 * Creates an encounter with only the fields the reports use and returns its id as a string,
	 * because the createGA and createProcedure calls take the encounter id in that form.
	 */
	private String encounter(String unix, String time, String location, String age) {
		return String.valueOf(db.createEncounter(unix, "", time, "", location, "", "", age, "M").getId());
	}

	/**
	 * Three encounters. The first two fall in 2024 (Theatre A at 09:30 and Theatre B at 19:00),
	 * and the third is in 2025 (Theatre A at 02:00). Two are General Surgery and one Paediatrics,
	 * and only the 2025 case has a reflection. The filter tests rely on this split.
	 */
	private void seed() {
		String e1 = encounter("2024/03/10/09/30", "09:30", "Theatre A", "45");
		db.createGA(e1, "General Surgery", "Lap chole", "Elective", "2", "ETT", "Immediate (supervisor in theatre)", "", "");
		db.createProcedure(e1, "Regional", "Upper Limb", "Interscalene", "Yes", "");
		String e2 = encounter("2024/05/20/19/00", "19:00", "Theatre B", "9");
		db.createGA(e2, "Paediatrics", "Tonsillectomy", "Emergency", "1", "LMA", "Solo", "", "");
		db.createProcedure(e2, "Procedure", "Vascular", "Arterial line", "No", "");
		String e3 = encounter("2025/01/15/02/00", "02:00", "Theatre A", "100");
		db.createGA(e3, "General Surgery", "Laparotomy", "Urgent", "3", "ETT", "Teaching - Trainee", "", "");
		db.createProcedure(e3, "Reflection", "", "Difficult airway", "", "Line one\nLine two");
	}

	/**
	 * Opens the named PDF from the Trac folder on external storage and returns its extracted text;
	 * try-with-resources closes the document even if extraction fails.
	 */
	private static String pdfText(String name) throws Exception {
		try (PDDocument doc = PDDocument.load(new File(Environment.getExternalStorageDirectory(), "Trac/" + name))) {
			return new PDFTextStripper().getText(doc);
		}
	}

	/**
	 * Report generation finishes asynchronously, so the loop polls for the success screen for up
	 * to 30 seconds. Each pass sleeps 50 ms and idles the main looper so that UI updates posted
	 * from the background can run.
	 */
	private static void create(Activity activity) throws Exception {
		activity.findViewById(R.id.createReport).performClick();
		long end = System.currentTimeMillis() + 30000;
		while (activity.findViewById(R.id.screen_success).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_success).getVisibility());
	}

	/**
	 * Clicks a filter button on the report screen, takes the intent it launched for a result, and
	 * builds a ReportFields activity from that intent. The returned screen shows the filter
	 * section chosen by the button.
	 */
	private static ReportFields fields(Activity report, int buttonId) {
		report.findViewById(buttonId).performClick();
		Intent intent = shadowOf(report).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ReportFields.class, intent).setup().get();
	}

	/**
	 * Completes the startActivityForResult round trip by hand. It passes the finished
	 * ReportFields' result code and intent back to the report activity, which then updates its
	 * filter button text.
	 */
	private static void handBack(Activity report, ReportFields fields) {
		assertTrue(fields.isFinishing());
		shadowOf(report).receiveResult(fields.getIntent(), shadowOf(fields).getResultCode(), shadowOf(fields).getResultIntent());
	}

	/**
	 * Opens the date picker behind a button and sets the date, where month is zero-based (0 is
	 * January). It then confirms the dialog, idling the looper before and after so the dialog
	 * shows and the button label updates.
	 */
	private static void pick(ReportFields fields, int buttonId, int year, int month, int day) {
		fields.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the date filter to cover all of 2024 (1 January to 31 December) and returns it to the
	 * report. This keeps the 2024 seed cases and drops the 2025 one.
	 */
	private static void pick2024(Activity report) {
		ReportFields dates = fields(report, R.id.export_dates);
		pick(dates, R.id.start_date, 2024, 0, 1);
		pick(dates, R.id.end_date, 2024, 11, 31);
		dates.findViewById(R.id.setDates).performClick();
		handBack(report, dates);
	}

	/**
	 * Each container child is a row whose button id depends on the list: specialtyCard in the
	 * specialty list, and locationCard otherwise.
	 */
	private static Button card(ReportFields fields, int containerId, int index) {
		return (Button) ((LinearLayout) fields.findViewById(containerId)).getChildAt(index).findViewById(
				containerId == R.id.outputContainer ? R.id.specialtyCard : R.id.locationCard);
	}

	/**
	 * The left compound drawable marks selection; comparing its source resource id with
	 * card_select_yes or card_select_no tells whether the card is ticked.
	 */
	private static int tick(Button card) {
		return shadowOf(card.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void reportTypeOpensFullAndReflectionsReports() {
		ReportType activity = Robolectric.buildActivity(ReportType.class).setup().get();
		activity.findViewById(R.id.fullReport).performClick();
		assertEquals(ReportCreate.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.reflectionReport).performClick();
		assertEquals(ReportReflections.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dateFilterNeedsBothDatesAndReturnsWholeDays() {
		// Picking 2024, 0, 5 is 5 January, shown as 05/01/2024. Once both dates are set, the
		// result widens them to whole days: 00:00 on the start day to 23:59 on the end day.
		ReportCreate report = Robolectric.buildActivity(ReportCreate.class).setup().get();
		ReportFields dates = fields(report, R.id.export_dates);
		assertEquals(View.VISIBLE, dates.findViewById(R.id.dateSetLayout).getVisibility());
		assertEquals(View.GONE, dates.findViewById(R.id.specialtySelectLayout).getVisibility());
		assertEquals(View.GONE, dates.findViewById(R.id.locationSelectLayout).getVisibility());
		dates.findViewById(R.id.setDates).performClick();
		assertEquals("Please set both start and end date", ShadowToast.getTextOfLatestToast());
		pick(dates, R.id.start_date, 2024, 0, 5);
		assertEquals("05/01/2024", text(dates, R.id.start_date));
		// Clearing the toast ensures the next assertion sees a new toast, not the one from the
		// first attempt.
		ShadowToast.reset();
		dates.findViewById(R.id.setDates).performClick();
		assertEquals("Please set both start and end date", ShadowToast.getTextOfLatestToast());
		assertFalse(dates.isFinishing());
		pick(dates, R.id.end_date, 2024, 1, 9);
		assertEquals("09/02/2024", text(dates, R.id.end_date));
		dates.findViewById(R.id.setDates).performClick();
		Intent result = shadowOf(dates).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());
		assertEquals("2024/01/05/00/00", result.getStringExtra("returnStartDate"));
		assertEquals("2024/02/09/23/59", result.getStringExtra("returnEndDate"));
		handBack(report, dates);
		assertEquals("05/01/2024 - 09/02/2024", text(report, R.id.export_dates));
	}

	@Test
	public void specialtyAndLocationListsToggleAndJoin() {
		seed();
		ReportCreate report = Robolectric.buildActivity(ReportCreate.class).setup().get();
		ReportFields specialties = fields(report, R.id.export_specialties);
		assertEquals(View.GONE, specialties.findViewById(R.id.dateSetLayout).getVisibility());
		assertEquals(View.GONE, specialties.findViewById(R.id.locationSelectLayout).getVisibility());
		assertEquals(2, ((LinearLayout) specialties.findViewById(R.id.outputContainer)).getChildCount());
		Button surgery = card(specialties, R.id.outputContainer, 0), paeds = card(specialties, R.id.outputContainer, 1);
		assertEquals("General Surgery", surgery.getText().toString());
		assertEquals("Paediatrics", paeds.getText().toString());
		specialties.findViewById(R.id.setSpecialties).performClick();
		assertEquals("Please select at least one specialty", ShadowToast.getTextOfLatestToast());
		paeds.performClick();
		assertEquals(R.drawable.card_select_yes, tick(paeds));
		// A second click on the same card clears its selection.
		paeds.performClick();
		assertEquals(R.drawable.card_select_no, tick(paeds));
		surgery.performClick();
		paeds.performClick();
		specialties.findViewById(R.id.setSpecialties).performClick();
		// Selected specialties are joined with ### in list order, and the report button then shows
		// a summary label instead of the names.
		assertEquals("General Surgery###Paediatrics", shadowOf(specialties).getResultIntent().getStringExtra("returnSelectedSpecialties"));
		handBack(report, specialties);
		assertEquals("Multiple Specialties", text(report, R.id.export_specialties));

		ReportFields locations = fields(report, R.id.export_location);
		assertEquals(View.GONE, locations.findViewById(R.id.dateSetLayout).getVisibility());
		assertEquals(View.GONE, locations.findViewById(R.id.specialtySelectLayout).getVisibility());
		assertEquals(2, ((LinearLayout) locations.findViewById(R.id.locationOutputContainer)).getChildCount());
		Button theatreB = card(locations, R.id.locationOutputContainer, 1);
		assertEquals("Theatre B", theatreB.getText().toString());
		locations.findViewById(R.id.setLocations).performClick();
		assertEquals("Please select at least one location", ShadowToast.getTextOfLatestToast());
		theatreB.performClick();
		assertEquals(R.drawable.card_select_yes, tick(theatreB));
		locations.findViewById(R.id.setLocations).performClick();
		assertEquals("Theatre B", shadowOf(locations).getResultIntent().getStringExtra("returnSelectedLocations"));
		handBack(report, locations);
		assertEquals("Multiple Locations", text(report, R.id.export_location));
	}

	@Test
	public void fullReportCountsStoredRecords() throws Exception {
		seed();
		ReportCreate activity = Robolectric.buildActivity(ReportCreate.class).setup().get();
		create(activity);
		String pdf = pdfText("TracReport.pdf");
		for (String line : new String[] { "Created with Trac: A New Kind of Logbook", "Summary", "Training Report",
				"Dr Ann Lee - 1234567 | ST4 | North Trust", "All Cases", "Total Cases: 3",
				"General Surgery 1 0 0 0 1 0 2 67%", "Paediatrics 0 0 0 1 0 0 1 33%", "Total 1 0 0 1 1 0 3 100%",
				"General Surgery 0 0 0 1 1 0 2 67%", "Paediatrics 0 0 1 0 0 0 1 33%", "Total 0 0 1 1 1 0 3 100%",
				"ASA-1 0 0 0 1 0 0 1 33%", "ASA-3 0 0 0 0 1 0 1 33%", "Emergency 0 0 0 1 0 0 1 33%",
				"Non-Medical Med Student Novice Trainee\n0 0 0 1", "18:00 - 00:00 0 0 0 1 0 0 1 33%",
				"ETT 1 0 0 0 1 0 2 67%", "LMA 0 0 1 0 0 0 1 33%", "Interscalene 1 0 0 0 0 0 1 100%",
				"Interscalene 0 0 0 1 0 0 1 100%", "Arterial line 1" }) {
			assertTrue(line + " in\n" + pdf, pdf.contains(line));
		}
		viewReport(activity, "TracReport.pdf");
	}

	private static void viewReport(Activity activity, String name) {
		((ViewGroup) activity.findViewById(R.id.screen_success)).getChildAt(1).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Trac/" + name)), view.getData());
		assertEquals("application/pdf", view.getType());
	}

	@Test
	public void fullReportAppliesTitleAndEveryFilter() throws Exception {
		seed();
		// A fourth 2024 General Surgery case in Theatre B. It passes the date and specialty
		// filters but fails the Theatre A location filter, so it proves all three filters apply
		// together.
		db.createGA(encounter("2024/07/01/12/00", "12:00", "Theatre B", "30"), "General Surgery", "Hernia", "Elective", "2", "ETT", "Local (supervisor in theatre suite)", "", "");
		ReportCreate report = Robolectric.buildActivity(ReportCreate.class).setup().get();
		EditText title = report.findViewById(R.id.export_title);
		title.performClick();
		// Clicking the title field leaves it empty, so the typed title is the whole text.
		assertEquals("", title.getText().toString());
		title.setText("My Year");
		pick2024(report);
		ReportFields specialties = fields(report, R.id.export_specialties);
		card(specialties, R.id.outputContainer, 0).performClick();
		specialties.findViewById(R.id.setSpecialties).performClick();
		handBack(report, specialties);
		ReportFields locations = fields(report, R.id.export_location);
		card(locations, R.id.locationOutputContainer, 0).performClick();
		locations.findViewById(R.id.setLocations).performClick();
		handBack(report, locations);
		// After filtering, only the first seed case remains (2024, General Surgery, Theatre A),
		// giving one case, ASA-2, and its Interscalene block. That case has no Procedure-type
		// record, so the procedures section reports none.
		create(report);
		String pdf = pdfText("TracReport.pdf");
		for (String line : new String[] { "My Year", "Cases from 01/01/2024 to 31/12/2024", "Total Cases: 1",
				"General Surgery 1 0 0 0 0 0 1 100%", "ASA-2 1 0 0 0 0 0 1 100%", "Interscalene 1 0 0 0 0 0 1 100%",
				"No procedures recorded" }) {
			assertTrue(line + " in\n" + pdf, pdf.contains(line));
		}
		assertFalse(pdf, pdf.contains("Paediatrics"));
	}

	@Test
	public void reportsWithoutStorageShowTheFormAgain() throws Exception {
		// With storage unmounted, both report screens must return to the form with a failure toast
		// instead of showing success.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		for (Activity activity : new Activity[] { Robolectric.buildActivity(ReportCreate.class).setup().get(),
				Robolectric.buildActivity(ReportReflections.class).setup().get() }) {
			activity.findViewById(R.id.createReport).performClick();
			// Polls up to 3000 times at 10 ms while the wait screen is visible, idling the looper
			// so the failure result is delivered.
			for (int i = 0; i < 3000 && activity.findViewById(R.id.screen_wait).getVisibility() == View.VISIBLE; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(View.VISIBLE, activity.findViewById(R.id.mainScrollView).getVisibility());
			assertEquals(View.GONE, activity.findViewById(R.id.screen_success).getVisibility());
			assertEquals("Report could not be created", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void listOfAnEncountersColumnGroupsByIt() {
		seed();
		ArrayList<String[]> args = new ArrayList<String[]>();
		// Asks for the location column of encounters grouped by location, so the three seed
		// encounters collapse to two distinct values. The list is sorted because its order is not
		// asserted.
		args.add(new String[] { "location", "encounters", "location", "encounters" });
		List<String> locations = db.universal_getList(args);
		Collections.sort(locations);
		assertEquals(Arrays.asList("Theatre A", "Theatre B"), locations);
	}

	@Test
	public void datePickedAfterRecreationSetsThePickerThatWasOpen() {
		// Builds ReportFields directly with the requestId extra that the fields helper otherwise
		// takes from the launching intent.
		ActivityController<ReportFields> controller = Robolectric.buildActivity(ReportFields.class,
				new Intent().putExtra("requestId", "2")).setup();
		controller.get().findViewById(R.id.end_date).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating while the end date picker is open checks that the restored dialog still
		// updates the end date button and not the start date one.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(2024, 11, 31);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("31/12/2024", text(controller.get(), R.id.end_date));
	}

	@Test
	public void reflectionsReportListsEachReflection() throws Exception {
		seed();
		ReportReflections activity = Robolectric.buildActivity(ReportReflections.class).setup().get();
		create(activity);
		String pdf = pdfText("TracReflections.pdf");
		// Header lines come first (title, profile line, filter summary), then each reflection's
		// name and its multi-line text as stored.
		assertTrue(pdf, pdf.contains("Reflections\nDr Ann Lee - 1234567 | ST4 | North Trust\nAll Cases\nDifficult airway\nLine one\nLine two"));
		viewReport(activity, "TracReflections.pdf");
	}

	@Test
	public void reflectionsReportOutsideFiltersSaysNoneRecorded() throws Exception {
		seed();
		ReportReflections activity = Robolectric.buildActivity(ReportReflections.class).setup().get();
		EditText title = activity.findViewById(R.id.export_title);
		title.performClick();
		title.setText("Audit");
		// The only reflection belongs to the 2025 case, so a 2024 date range leaves none and the
		// PDF says so under the custom title and date summary.
		pick2024(activity);
		create(activity);
		String pdf = pdfText("TracReflections.pdf");
		assertTrue(pdf, pdf.contains("Audit\nDr Ann Lee - 1234567 | ST4 | North Trust\nCases from 01/01/2024 to 31/12/2024\nNo reflections recorded"));
	}
}
