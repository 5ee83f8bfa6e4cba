/*
 * Drives the CSV logbook export and import screens under Robolectric, against a real
 * EncountersDataSource that setUp opens and tearDown closes. Screens are launched through start
 * and startFrom, buttons are found by their visible label with a recursive view search, and
 * background work is awaited by polling the main looper until a success, failure or form view is
 * visible. Import tests write CSV files under the emulated external storage root and walk the
 * phone-storage folder dialog by item text. Export tests read the written Trac/TracExport.csv back
 * with CSVReader. The round-trip test links both paths: export, delete, import, then export again,
 * which must give the same bytes.
 */
package com.evnoria.trac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

	/**
	 * This is the 24-column layout the importer accepts; a file of another width is rejected.
	 * Export writes these same 24 names and then a 25th "GMC No" column.
	 */
	static final String HEADER = "Date,ref No,DOB,Sex,ASA,Priority,Specialty,Start,Finish,Anaesthetic 1,Procedure 1,Procedure 2,Procedure 3,"
			+ "Incident 1,Incident 2,Incident 3,Supervision,Operation,Notes,User 1,User 2,Anaesthetic 2,Age,Trainee ID";
	/**
	 * Fills the block column (Anaesthetic 2), two of the three procedure columns and one incident
	 * column, so the phone import test can check that each kind of child row is created.
	 */
	static final String ROW_A = "07/03/2012,MRN1,01/02/1980,f,2,Elective,General,09:05,10:30,ETT,Arterial line,CVC,,Hypotension,,,Local,Hernia repair,ok,,,Femoral nerve block,32,Theatre 1";
	/**
	 * Leaves DOB, procedures, incidents and the block blank, which shows that empty cells create
	 * no procedure or regional rows.
	 */
	static final String ROW_B = "08/03/2012,MRN2,,M,1,Urgent,ENT,14:00,15:00,LMA,,,,,,,Solo,Tonsillectomy,,,,,7,Theatre 2";

	EncountersDataSource db;
	File root;

	@Before
	public void setUp() {
		db = new EncountersDataSource(RuntimeEnvironment.getApplication());
		db.open();
		// The emulated external storage root; CSV fixtures, the phone-storage browser root and the
		// export target are all resolved against it.
		root = Environment.getExternalStorageDirectory();
	}

	@After
	public void tearDown() {
		db.close();
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start and resume, so layouts and click listeners exist before the
		// test touches any view.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	<T extends Activity> T startFrom(Activity caller, Class<T> type) {
		// Takes the next intent from the started-activity queue. The component check fails early
		// if a click navigated somewhere else, before the target is built with that intent's
		// extras.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/**
	 * Matches only Button instances by exact label. isShown also requires every ancestor to be
	 * visible, so a button on a hidden screen fails the assertion instead of being clicked.
	 */
	static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertTrue("no button " + text, view != null && view.isShown());
		view.performClick();
	}

	/**
	 * Depth-first search in child order that returns the first matching Button, or null when none
	 * matches.
	 */
	static View find(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * screen_failure is null-checked because shown() would throw on a layout without that id. A
	 * visible form (mainScrollView) also counts as ended, because a failed export returns to the
	 * form.
	 */
	static boolean ended(Activity activity) {
		View failure = activity.findViewById(R.id.screen_failure);
		return shown(activity, R.id.screen_success) || failure != null && failure.getVisibility() == View.VISIBLE || shown(activity, R.id.mainScrollView);
	}

	/**
	 * Polls up to 1000 times at 10 ms, about ten seconds, and drains the main looper each round so
	 * results posted from worker threads run. A timeout returns silently, so callers assert the
	 * final screen themselves.
	 */
	static void awaitEnd(Activity activity) throws InterruptedException {
		for (int i = 0; i < 1000 && !ended(activity); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Each line is terminated with "\n". mkdirs creates subfolders such as "logs" so that they
	 * appear in the folder dialog.
	 */
	void csv(String path, String... lines) throws Exception {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		for (String line : lines) writer.write(line + "\n");
		writer.close();
	}

	/**
	 * Returns the dialog's entries as strings in adapter order, so they can be located by visible
	 * text.
	 */
	static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) items.add(dialog.getListView().getAdapter().getItem(i).toString());
		return items;
	}

	/**
	 * Always acts on the most recently shown dialog, so each choice must follow the dialog it
	 * targets.
	 */
	static void choose(String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(items(dialog).indexOf(item));
	}

	/**
	 * Reaches the file-source screen the way a user would, through the ImportRCOA button.
	 */
	ImportRCOA2 importScreen() {
		ImportRCOA rcoa = start(ImportRCOA.class, new Intent());
		click(rcoa, "Choose File and Import");
		return startFrom(rcoa, ImportRCOA2.class);
	}

	/**
	 * Each path element is a dialog entry taken in order: folder names first, then the file, e.g.
	 * "Trac", "TracExport.csv".
	 */
	ImportRCOA2 importFromPhone(String... path) throws Exception {
		ImportRCOA2 screen = importScreen();
		click(screen, "Phone Storage");
		for (String item : path) choose(item);
		awaitEnd(screen);
		return screen;
	}

	static List<String[]> read(File file) throws Exception {
		CSVReader reader = new CSVReader(new FileReader(file));
		List<String[]> rows = reader.readAll();
		reader.close();
		return rows;
	}

	/**
	 * The MRN comes from the length of unix: "2012/03/07/09/05" has 16 characters, giving "MRN16".
	 * Four procedures and four incidents exceed the export's three columns of each, and two GA
	 * rows and two blocks exceed their single columns, so the export test shows what gets dropped.
	 */
	long seedEncounter(String unix, String date, String start, String sex) {
		long id = db.createEncounter(unix, date, start, "11:00", "Theatre 3", "MRN" + unix.length(), "02/01/1970", "44", sex).getId();
		String parent = String.valueOf(id);
		db.createGA(parent, "Orthopaedics", "Hip replacement", "Elective", "3", "ETT", "Solo", "", "Went well");
		db.createGA(parent, "Cardiac", "CABG", "Urgent", "4", "LMA", "Local", "", "Second");
		db.createProcedure(parent, "Regional", "Lower limb", "Femoral nerve block", "Yes", "");
		db.createProcedure(parent, "Regional", "Lower limb", "Sciatic nerve block", "Yes", "");
		for (String p : new String[] { "Arterial line", "CVC", "Epidural", "Spinal" }) db.createProcedure(parent, "Procedure", "Vascular", p, "No", "");
		for (String p : new String[] { "Hypotension", "Bradycardia", "Vomiting", "Rash" }) db.createProcedure(parent, "Incident", "", p, "", "");
		return id;
	}

	/**
	 * Goes through Settings to the export screen and insists on the success screen before
	 * returning the fixed output path.
	 */
	File export() throws Exception {
		Settings settings = start(Settings.class, new Intent());
		settings.findViewById(R.id.exportRecords).performClick();
		ExportRecords export = startFrom(settings, ExportRecords.class);
		click(export, "Export RCoA Logbook (CSV)");
		awaitEnd(export);
		assertTrue(shown(export, R.id.screen_success));
		return new File(root, "Trac/TracExport.csv");
	}

	@Test
	public void exportWritesOneRowPerEncounterNewestFirstAndShowsSuccess() throws Exception {
		// This preference value is what the export writes into the 25th column.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.evnoria.trac", 0).edit().putString("gmc", "1234567").commit();
		seedEncounter("2012/03/07/09/05", "07/03/2012", "09:05", "F");
		// A later, mostly blank encounter; it is expected on the first data row, which shows that
		// rows are ordered newest first.
		db.createEncounter("2013/01/02/08/00", "02/01/2013", "08:00", "", "", "", "", "", "M");
		List<String[]> rows = read(export());
		assertEquals(3, rows.size());
		assertEquals(Arrays.asList(HEADER.split(",")).toString(), Arrays.asList(rows.get(0)).subList(0, 24).toString());
		assertEquals("GMC No", rows.get(0)[24]);
		assertEquals("02/01/2013", rows.get(1)[0]);
		// Traced from seedEncounter: ASA "3", Orthopaedics and the Hip replacement notes come from
		// the first GA; "Epidural" is the third procedure, so "Spinal" and "Rash" are dropped; the
		// first block fills Anaesthetic 2; Age is "44"; and the Trainee ID column holds the
		// location "Theatre 3".
		assertArrayEquals(new String[] { "07/03/2012", "MRN16", "02/01/1970", "F", "3", "Elective", "Orthopaedics", "09:05", "11:00", "ETT",
				"Arterial line", "CVC", "Epidural", "Hypotension", "Bradycardia", "Vomiting", "Solo", "Hip replacement", "Went well", "", "",
				"Femoral nerve block", "44", "Theatre 3", "1234567" }, rows.get(2));
	}

	@Test
	public void exportThatCannotBeWrittenShowsTheFormAgain() throws Exception {
		// A directory at the output path makes the file unwritable, so the export ends back on the
		// form with a toast.
		new File(root, "Trac/TracExport.csv").mkdirs();
		ExportRecords export = start(ExportRecords.class, new Intent());
		click(export, "Export RCoA Logbook (CSV)");
		awaitEnd(export);
		assertTrue(shown(export, R.id.mainScrollView));
		assertFalse(shown(export, R.id.screen_success));
		assertEquals("Export failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportSuccessScreenViewsTheFileHomesAndIgasIsComingSoon() throws Exception {
		ExportRecords export = start(ExportRecords.class, new Intent());
		// The iGasLog button only shows a toast and leaves the screen usable for the CSV export
		// that follows.
		click(export, "Export to iGasLog");
		assertEquals("iGasLog Export Coming Soon", ShadowToast.getTextOfLatestToast());
		click(export, "Export RCoA Logbook (CSV)");
		awaitEnd(export);
		// View Export and Home are clicked on the success screen reached after awaitEnd.
		click(export, "View Export");
		Intent view = shadowOf(export).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/csv", view.getType());
		// The view intent points at the exported file by its absolute path.
		assertEquals(new File(root, "Trac/TracExport.csv").getAbsolutePath(), view.getData().getPath());
		click(export, "Home");
		Intent home = shadowOf(export).getNextStartedActivity();
		assertEquals(MainMenu.class.getName(), home.getComponent().getClassName());
		assertTrue(export.isFinishing());
	}

	@Test
	public void phoneImportBrowsesFoldersAndImportsEachRow() throws Exception {
		csv("logs/rcoa.csv", HEADER, ROW_A, ROW_B);
		// The non-CSV file must not be listed: only the "Up" entry and rcoa.csv appear inside
		// logs.
		csv("logs/readme.txt", "not a log");
		ImportRCOA2 screen = importScreen();
		click(screen, "Phone Storage");
		assertTrue(items(ShadowAlertDialog.getLatestAlertDialog()).contains("logs"));
		// At the storage root the listing has no "Up" entry, so browsing cannot leave the root.
		assertFalse(items(ShadowAlertDialog.getLatestAlertDialog()).contains("Up"));
		choose("logs");
		assertEquals(Arrays.asList("Up", "rcoa.csv"), items(ShadowAlertDialog.getLatestAlertDialog()));
		choose("Up");
		assertFalse(items(ShadowAlertDialog.getLatestAlertDialog()).contains("Up"));
		choose("logs");
		choose("rcoa.csv");
		assertTrue(shown(screen, R.id.screen_wait));
		TextView wait = (TextView) screen.findViewById(R.id.waitText);
		// Runs one looper task at a time rather than idling, so the progress text can be watched
		// until it ends with "Records Imported".
		for (int i = 0; i < 1000 && !wait.getText().toString().endsWith("Records Imported"); i++) {
			Thread.sleep(10);
			if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Progress reads "imported/total" over a second line; both rows of the file were imported.
		assertEquals("2/2\nRecords Imported", wait.getText().toString());
		awaitEnd(screen);
		assertTrue(shown(screen, R.id.screen_success));

		List<Encounter> encounters = db.getAllEncounters();
		assertEquals(2, encounters.size());
		// Index 1 holds ROW_A because the list is newest first and ROW_B is dated a day later.
		Encounter a = encounters.get(1);
		// Age and Location come from the Age and Trainee ID columns. The lowercase "f" is stored
		// as "F".
		assertEquals(Arrays.asList("07/03/2012", "09:05", "10:30", "Theatre 1", "MRN1", "01/02/1980", "32", "F"),
				Arrays.asList(a.getStartDate(), a.getStartTime(), a.getEndTime(), a.getLocation(), a.getMRN(), a.getDOB(), a.getAge(), a.getSex()));
		GA ga = db.getGAByEncounter(String.valueOf(a.getId())).get(0);
		assertEquals(Arrays.asList("General", "Hernia repair", "Elective", "2", "ETT", "Local", "ok"),
				Arrays.asList(ga.getSpecialty(), ga.getProcedure(), ga.getPriority(), ga.getASA(), ga.getAirway(), ga.getSupervision(), ga.getNotes()));
		// The Anaesthetic 2 cell becomes a Regional procedure, and the empty Procedure 3 cell
		// creates nothing.
		assertEquals("[Femoral nerve block]", names(a, "Regional"));
		assertEquals("[Arterial line, CVC]", names(a, "Procedure"));
		assertEquals("[Hypotension]", names(a, "Incident"));
		assertEquals("[]", names(encounters.get(0), "Procedure"));
	}

	/**
	 * Lists the procedure names stored under one group for the encounter, in the data source's
	 * order.
	 */
	String names(Encounter encounter, String group) {
		List<String> names = new ArrayList<String>();
		for (Procedure p : db.getProceduresByCriteria(String.valueOf(encounter.getId()), group, "")) names.add(p.getProcedure());
		return names.toString();
	}

	@Test
	public void rowWithoutABlockImportsNoRegionalProcedure() throws Exception {
		csv("noblock.csv", HEADER, ROW_B);
		importFromPhone("noblock.csv");
		assertEquals(0, db.getProceduresByCriteria(String.valueOf(db.getAllEncounters().get(0).getId()), "Regional", "").size());
	}

	@Test
	public void shortRowsAreSkippedAndOddDatesAndTimesTakeTheDefaults() throws Exception {
		// The first row has a short date and malformed times. The empty line and the two-cell row
		// are skipped instead of failing the whole import.
		csv("odd.csv", HEADER, "07/03,MRN3,,M,1,Urgent,ENT,9am,15:0x,LMA,,,,,,,Solo,Tonsillectomy,,,,,7,Theatre 2", "", "08/03/2012,MRN4");
		ImportRCOA2 screen = importFromPhone("odd.csv");
		assertTrue(shown(screen, R.id.screen_success));
		List<Encounter> encounters = db.getAllEncounters();
		assertEquals(1, encounters.size());
		Encounter e = encounters.get(0);
		// "07/03" is completed to "07/03/1900", "9am" becomes "00:00" and "15:0x" is read as
		// "15:00".
		assertEquals(Arrays.asList("MRN3", "07/03/1900", "00:00", "15:00"), Arrays.asList(e.getMRN(), e.getStartDate(), e.getStartTime(), e.getEndTime()));
	}

	@Test
	public void fileOfAnotherWidthShowsFailureAndImportsNothing() throws Exception {
		// Three columns instead of 24, so the file is rejected before any row is stored.
		csv("short.csv", "Date,ref No,DOB", "07/03/2012,MRN1,01/02/1980");
		ImportRCOA2 screen = importFromPhone("short.csv");
		assertTrue(shown(screen, R.id.screen_failure));
		assertFalse(shown(screen, R.id.screen_success));
		assertEquals(0, db.getAllEncounters().size());
	}

	@Test
	public void exportedFileImportsBackToTheSameEncounters() throws Exception {
		seedEncounter("2012/03/07/09/05", "07/03/2012", "09:05", "F");
		seedEncounter("2013/11/20/14/30", "20/11/2013", "14:30", "M");
		File exported = export();
		byte[] first = Files.readAllBytes(exported.toPath());
		List<Encounter> before = db.getAllEncounters();
		// Clears every encounter so that getAllEncounters afterwards returns only what the import
		// created.
		for (Encounter e : before) db.deleteEncounterAndChildren(e.getId());

		importFromPhone("Trac", "TracExport.csv");
		List<Encounter> after = db.getAllEncounters();
		assertEquals(before.size(), after.size());
		// Compared by index, which relies on the list order being the same before and after.
		for (int i = 0; i < before.size(); i++) {
			Encounter b = before.get(i), a = after.get(i);
			assertEquals(Arrays.asList(b.getStartDate(), b.getStartTime(), b.getEndTime(), b.getLocation(), b.getMRN(), b.getDOB(), b.getAge(), b.getSex()),
					Arrays.asList(a.getStartDate(), a.getStartTime(), a.getEndTime(), a.getLocation(), a.getMRN(), a.getDOB(), a.getAge(), a.getSex()));
		}
		// Deleting first forces a fresh export; identical bytes show the import kept every
		// exported field.
		exported.delete();
		assertEquals(new String(first, "UTF-8"), new String(Files.readAllBytes(export().toPath()), "UTF-8"));
	}

	@Test
	public void dropboxImportsAPickedCsvAndRejectsOtherTypes() throws Exception {
		ImportRCOA2 screen = importScreen();
		Uri text = Uri.parse("content://com.example.documents/document/notes.txt");
		click(screen, "Dropbox");
		Intent picker = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// A picked non-CSV document is refused with a toast, and the form stays visible.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(text));
		assertEquals("Invalid file type", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(screen, R.id.mainScrollView));

		Uri log = Uri.parse("content://com.example.documents/document/log.csv");
		// The shadow resolver serves these bytes when the screen opens the picked URI.
		shadowOf(screen.getContentResolver()).registerInputStream(log, new ByteArrayInputStream((HEADER + "\n" + ROW_A + "\n").getBytes("UTF-8")));
		click(screen, "Dropbox");
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(log));
		awaitEnd(screen);
		assertTrue(shown(screen, R.id.screen_success));
		assertEquals("MRN1", db.getAllEncounters().get(0).getMRN());
	}

	@Test
	public void driveSavesThePickedFileWherePhoneImportListsIt() throws Exception {
		ImportRCOA2 screen = importScreen();
		click(screen, "Phone Storage");
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		click(screen, "Google Drive");
		DriveGetFile drive = startFrom(screen, DriveGetFile.class);
		Intent picker = shadowOf(drive).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		Uri picked = Uri.parse("content://com.example.drive/document/drive_log.csv");
		shadowOf(drive.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream((HEADER + "\n" + ROW_B + "\n").getBytes("UTF-8")));
		// After the pick, DriveGetFile finishes and leaves a copy named after the document at the
		// storage root.
		shadowOf(drive).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(drive.isFinishing());
		assertTrue(new File(root, "drive_log.csv").isFile());

		// The saved copy is now listed at the root of the phone-storage dialog and imports like
		// any local file.
		click(screen, "Phone Storage");
		choose("drive_log.csv");
		awaitEnd(screen);
		assertTrue(shown(screen, R.id.screen_success));
		assertEquals("MRN2", db.getAllEncounters().get(0).getMRN());
	}

	@Test
	public void importMenusOpenTheirScreensAndToggleTheImportType() throws Exception {
		MainMenu menu = start(MainMenu.class, new Intent());
		// Calls the click handler directly; it does not use its View argument here.
		menu.importRecords(null);
		ImportRecords records = startFrom(menu, ImportRecords.class);
		click(records, "Import from iGasLog");
		assertEquals("iGasLog Import Coming Soon", ShadowToast.getTextOfLatestToast());
		// The iGasLog button starts no activity.
		assertNull(shadowOf(records).getNextStartedActivity());
		click(records, "How to Import (Video)");
		assertEquals(Intent.ACTION_VIEW, shadowOf(records).getNextStartedActivity().getAction());
		click(records, "Import RCoA Logbook (CSV)");
		ImportRCOA rcoa = startFrom(records, ImportRCOA.class);

		click(rcoa, "Detailed Import");
		// The importType button toggles its label, so two clicks bring it back to "Detailed
		// Import".
		click(rcoa, "Simple Import");
		assertEquals("Detailed Import", ((Button) rcoa.findViewById(R.id.importType)).getText().toString());
		click(rcoa, "Restore a Trac Backup");
		assertEquals(BackupRestore.class.getName(), shadowOf(rcoa).getNextStartedActivity().getComponent().getClassName());
		click(rcoa, "How to Import (Video)");
		Intent video = shadowOf(rcoa).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://youtu.be/d-DjKw24Pp0", video.getDataString());
		click(rcoa, "Choose File and Import");
		ImportRCOA2 screen = startFrom(rcoa, ImportRCOA2.class);
		// The file-source screen opens the same video address as ImportRCOA.
		click(screen, "How to Import (Video)");
		assertEquals("http://youtu.be/d-DjKw24Pp0", shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
