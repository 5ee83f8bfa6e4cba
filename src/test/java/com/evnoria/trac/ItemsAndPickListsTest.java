/*
 * Exercises the item forms, the Spinner pick list and the SpinnerTree category tree against the
 * option lists that Splash loads. setUp runs Splash, drains the intents it started, and creates
 * one encounter whose id every form receives as "insertedId". A form opens a Spinner for a result;
 * pick() builds that Spinner from the recorded intent, taps a row by tag and passes the Spinner's
 * result back to the form. submit() checks that a form finishes and returns to RecordSingle for
 * the same encounter, whose cards then show the stored values. Edit tests reopen a form with
 * "editId" and check that the row is updated rather than added.
 */
package com.evnoria.trac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemsAndPickListsTest {

	EncountersDataSource ds;
	String enc;

	@Before
	public void setUp() {
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The empty body is intended: the condition itself pops intents, and the loop runs until
		// both queues are empty, so later reads see only intents started by the test. Because of
		// the short-circuit OR, the for-result queue is polled only when the plain queue is
		// already empty.
		while (shadowOf(splash).getNextStartedActivity() != null || shadowOf(splash).getNextStartedActivityForResult() != null) {
		}
		ds = new EncountersDataSource(RuntimeEnvironment.getApplication());
		ds.open();
		// Start time, end time and location are left empty; the MRN, DOB and age are checked later
		// on the custom-create header.
		enc = String.valueOf(ds.createEncounter("1000", "01/02/2024", "", "", "", "MRN7", "01/01/1980", "44", "F").getId());
	}

	@After
	public void tearDown() {
		ds.close();
	}

	/**
	 * kv alternates keys and values; an odd count would index past the array end at kv[k + 1].
	 */
	static Intent intent(Class<?> c, String... kv) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < kv.length; k += 2) {
			i.putExtra(kv[k], kv[k + 1]);
		}
		return i;
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	<T extends Activity> T form(Class<T> c, String... editId) {
		// With an edit id the form opens on that stored row; any ids after the first are ignored.
		return editId.length == 0 ? open(c, intent(c, "insertedId", enc)) : open(c, intent(c, "insertedId", enc, "editId", editId[0]));
	}

	static Spinner list(String menu, String submenu1, String subtitle, String addNew) {
		// requestId and both flags are passed as strings; submenu2 is always empty for flat lists.
		return open(Spinner.class, intent(Spinner.class, "requestId", "1", "menu", menu, "submenu1", submenu1, "submenu2", "",
				"showSubtitle", subtitle, "addNew", addNew));
	}

	/**
	 * Each child of outputContainer wraps the clickable spinnerItem view, which carries the row's
	 * tag.
	 */
	static List<View> rows(Activity a) {
		ViewGroup out = (ViewGroup) a.findViewById(R.id.outputContainer);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < out.getChildCount(); i++) {
			rows.add(out.getChildAt(i).findViewById(R.id.spinnerItem));
		}
		return rows;
	}

	static List<String> titles(Activity a) {
		List<String> titles = new ArrayList<String>();
		for (View row : rows(a)) {
			// A plain row is itself the TextView, while a row with a subtitle keeps its title in
			// listItemTitle.
			TextView t = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.listItemTitle);
			titles.add(t.getText().toString());
		}
		return titles;
	}

	/**
	 * Matches on the tag, not the title: the ASA row tagged "1" is titled "ASA-1".
	 */
	static View row(Activity a, String tag) {
		for (View row : rows(a)) {
			if (tag.equals(row.getTag())) {
				return row;
			}
		}
		throw new AssertionError("no row " + tag + " in " + titles(a));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the form's button, picks the row in the Spinner it opens and hands the result back. */
	static Spinner pick(Activity form, int button, String tag) {
		form.findViewById(button).performClick();
		Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
		Spinner s = open(Spinner.class, started);
		// A null tag leaves the Spinner open with no result, so the caller can inspect it, add an
		// item or go back.
		if (tag != null) {
			row(s, tag).performClick();
			// Passes the result code and intent the Spinner set when the row was tapped, which is
			// what the form would receive.
			shadowOf(form).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		}
		return s;
	}

	static void addNew(Activity s, String text) {
		// The first click expands the add-new input; a second click would collapse it again.
		s.findViewById(R.id.add_new).performClick();
		((EditText) s.findViewById(R.id.add_new_input)).setText(text);
		s.findViewById(R.id.add_new_submit).performClick();
	}

	/**
	 * The long-press menu appears as an AlertDialog listing MenuItems. Idling afterwards runs any
	 * work the item posted, and an absent title fails the test.
	 */
	static void longPress(View v, String title) {
		assertTrue(v.performLongClick());
		ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (title.equals(((MenuItem) lv.getAdapter().getItem(i)).getTitle().toString())) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Submits the form and opens the RecordSingle it returns to. */
	static RecordSingle submit(Activity form, String enc) {
		form.findViewById(R.id.submitButton).performClick();
		Intent back = shadowOf(form).getNextStartedActivity();
		assertEquals(RecordSingle.class.getName(), back.getComponent().getClassName());
		assertEquals(enc, back.getStringExtra("insertedId"));
		assertTrue(form.isFinishing());
		return open(RecordSingle.class, back);
	}

	/**
	 * Cards are looked up within patientProcedures, so a card id from another part of the record
	 * is not matched.
	 */
	static View card(Activity record, int cardId) {
		return record.findViewById(R.id.patientProcedures).findViewById(cardId);
	}

	@Test
	public void generalAnaestheticPicksFromEachListStoresAndShowsCard() {
		ProcedureGeneralAnaesthetic ga = form(ProcedureGeneralAnaesthetic.class);
		// Procedure is refused before a specialty is chosen: a toast is shown and no list is
		// opened.
		ga.findViewById(R.id.input_procedure).performClick();
		assertEquals("Please select a specialty first", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ga).getNextStartedActivityForResult());

		pick(ga, R.id.input_specialty, "General Surgery");
		Spinner ops = pick(ga, R.id.input_procedure, "Appendicectomy");
		// The procedure list is filtered by the chosen specialty through submenu1.
		assertEquals("General Surgery", ops.getIntent().getStringExtra("submenu1"));
		pick(ga, R.id.input_priority, "Urgent");
		Spinner asa = pick(ga, R.id.input_asa, "2");
		// Titles are "ASA-n" but tags and stored values are the bare digit, so the field shows
		// "2".
		assertEquals(Arrays.asList("ASA-1", "ASA-2", "ASA-3", "ASA-4", "ASA-5", "ASA-6"), titles(asa));
		assertEquals("A patient with mild systemic disease", ((TextView) rows(asa).get(1).findViewById(R.id.listItemSubtitle)).getText().toString());
		pick(ga, R.id.input_supervision, "Solo");
		Spinner airway = pick(ga, R.id.input_airway, null);
		assertTrue(titles(airway).contains("Face Mask"));
		// Leaving without a pick still returns a result, and the airway field reads "Not
		// Specified".
		airway.goBack(null);
		shadowOf(ga).receiveResult(airway.getIntent(), shadowOf(airway).getResultCode(), shadowOf(airway).getResultIntent());
		Spinner sup = pick(ga, R.id.input_supervisor, null);
		assertEquals("Supervisor", sup.getIntent().getStringExtra("menu"));
		// A newly added supervisor is returned as the pick, so it fills the field at once.
		addNew(sup, "Dr Grey");
		shadowOf(ga).receiveResult(sup.getIntent(), shadowOf(sup).getResultCode(), shadowOf(sup).getResultIntent());
		((EditText) ga.findViewById(R.id.input_notes)).setText("Smooth");
		assertEquals(Arrays.asList("General Surgery", "Appendicectomy", "Urgent", "2", "Not Specified", "Solo", "Dr Grey"),
				Arrays.asList(text(ga, R.id.input_specialty), text(ga, R.id.input_procedure), text(ga, R.id.input_priority),
						text(ga, R.id.input_asa), text(ga, R.id.input_airway), text(ga, R.id.input_supervision),
						text(ga, R.id.input_supervisor)));

		RecordSingle record = submit(ga, enc);
		GA stored = ds.getGAByEncounter(enc).get(0);
		assertEquals("Dr Grey", stored.getSupervisor());
		View card = card(record, R.id.cardGA);
		assertEquals("General Surgery", text(record, R.id.specialty));
		assertEquals("ASA-2", ((TextView) card.findViewById(R.id.asa)).getText().toString());
		assertEquals("Smooth", ((TextView) card.findViewById(R.id.notes)).getText().toString());
		// An airway of "Not Specified" hides the airway line on the card.
		assertEquals(View.GONE, card.findViewById(R.id.airway).getVisibility());
	}

	@Test
	public void secondAnaestheticWarnsAndEditFillsFormAndUpdatesRow() {
		long id = ds.createGA(enc, "ENT", "Tonsillectomy", "Elective", "1", "Face Mask", "Solo", "Not Specified", "").getId();
		ProcedureGeneralAnaesthetic second = form(ProcedureGeneralAnaesthetic.class);
		// The warning appears because the encounter already has one anaesthetic; edit mode hides
		// it.
		assertEquals(View.VISIBLE, second.findViewById(R.id.multipleAnaestheticsWarning).getVisibility());

		RecordSingle record = open(RecordSingle.class, intent(RecordSingle.class, "insertedId", enc));
		// Edit from the card's long-press menu starts the form with the row id as "editId".
		longPress(card(record, R.id.cardGA), "Edit");
		Intent editing = shadowOf(record).getNextStartedActivity();
		assertEquals(String.valueOf(id), editing.getStringExtra("editId"));
		ProcedureGeneralAnaesthetic edit = open(ProcedureGeneralAnaesthetic.class, editing);
		assertEquals(View.GONE, edit.findViewById(R.id.multipleAnaestheticsWarning).getVisibility());
		assertEquals("SAVE", text(edit, R.id.submitButton));
		assertEquals("Tonsillectomy", text(edit, R.id.input_procedure));
		assertEquals("1", text(edit, R.id.input_asa));
		pick(edit, R.id.input_asa, "3");
		submit(edit, enc);
		// Saving an edit updates the existing row instead of adding a second one.
		assertEquals(1, ds.getGAByEncounter(enc).size());
		assertEquals("3", ds.getGA(id).getASA());
		assertEquals("Tonsillectomy", ds.getGA(id).getProcedure());
	}

	/**
	 * Shared flow for regional blocks and procedures: category is both the type list's menu and
	 * the group the row is stored under.
	 */
	private void blockOrProcedure(Class<? extends Activity> c, String category, String type, String item) {
		Activity f = form(c);
		f.findViewById(R.id.input_procedure).performClick();
		assertEquals("Please select a procedure type first", ShadowToast.getTextOfLatestToast());
		assertEquals(category, pick(f, R.id.input_type, type).getIntent().getStringExtra("menu"));
		pick(f, R.id.input_procedure, item);
		assertEquals(Arrays.asList("Yes", "No"), titles(pick(f, R.id.input_uss, "Yes")));
		((EditText) f.findViewById(R.id.input_notes)).setText("Easy");
		RecordSingle record = submit(f, enc);
		Procedure p = ds.getProceduresByCriteria(enc, category, "").get(0);
		assertEquals(Arrays.asList(type, item, "Yes", "Easy"), Arrays.asList(p.getType(), p.getProcedure(), p.getUSS(), p.getNotes()));
		// USS "Yes" shows as "Ultrasound Guidance" on the record, and after the edit to "No" the
		// line is hidden.
		assertEquals("Ultrasound Guidance", text(record, R.id.uss));
		assertEquals(item, text(record, R.id.procedure));

		Activity edit = form(c, String.valueOf(p.getId()));
		assertEquals(Arrays.asList("SAVE", type, item, "Yes", "Easy"), Arrays.asList(text(edit, R.id.submitButton),
				text(edit, R.id.input_type), text(edit, R.id.input_procedure), text(edit, R.id.input_uss), text(edit, R.id.input_notes)));
		pick(edit, R.id.input_uss, "No");
		record = submit(edit, enc);
		assertEquals("No", ds.getProcedure(p.getId()).getUSS());
		assertEquals(1, ds.getProceduresByCriteria(enc, category, "").size());
		assertEquals(View.GONE, record.findViewById(R.id.uss).getVisibility());
	}

	@Test
	public void regionalBlockStoresWithUltrasoundAndEdits() {
		blockOrProcedure(ProcedureRegionalAnaesthetic.class, "Regional", "Lower Limb", "Femoral Nerve Block");
	}

	@Test
	public void procedureStoresWithUltrasoundAndEdits() {
		blockOrProcedure(ProcedureProcedure.class, "Procedure", "Vascular Access", "Arterial Line");
	}

	@Test
	public void incidentAndReflectionStoreShowAndEdit() {
		// Each entry gives the form class, the group name it stores under and the card id it shows
		// in.
		Object[][] kinds = { { ProcedureIncident.class, "Incident", R.id.cardIncident }, { ProcedureReflection.class, "Reflection", R.id.cardReflection } };
		for (Object[] k : kinds) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) k[0];
			Activity f = form(c);
			((EditText) f.findViewById(R.id.input_title)).setText(k[1] + " title");
			((EditText) f.findViewById(R.id.input_notes)).setText("What happened");
			View card = card(submit(f, enc), (Integer) k[2]);
			assertEquals(k[1] + " title", ((TextView) card.findViewById(R.id.title)).getText().toString());
			assertEquals("What happened", ((TextView) card.findViewById(R.id.notes)).getText().toString());
			Procedure p = ds.getProceduresByCriteria(enc, (String) k[1], "").get(0);

			Activity edit = form(c, String.valueOf(p.getId()));
			assertEquals(Arrays.asList("SAVE", k[1] + " title", "What happened"),
					Arrays.asList(text(edit, R.id.submitButton), text(edit, R.id.input_title), text(edit, R.id.input_notes)));
			((EditText) edit.findViewById(R.id.input_notes)).setText("Learnt");
			submit(edit, enc);
			assertEquals("Learnt", ds.getProcedure(p.getId()).getNotes());
			assertEquals(1, ds.getProceduresByCriteria(enc, (String) k[1], "").size());
		}
	}

	@Test
	public void spinnerListsFavouritesFirstThenByPosition() {
		// The shipped order when nothing is a favourite.
		Spinner s = list("Priority", "Primary", "false", "false");
		assertEquals(Arrays.asList("Emergency", "Urgent", "Scheduled", "Elective", "Day Case"), titles(s));
		// Marking Elective as a favourite moves it to the top on the next open; its star is then
		// tagged "favourite", and clicking the star unmarks it.
		s.toggleFavourite(row(s, "Elective").findViewById(R.id.spinnerFavourite));
		s = list("Priority", "Primary", "false", "false");
		assertEquals(Arrays.asList("Elective", "Emergency", "Urgent", "Scheduled", "Day Case"), titles(s));
		View star = row(s, "Elective").findViewById(R.id.spinnerFavourite);
		assertEquals("favourite", star.getTag());
		star.performClick();
		assertEquals("Emergency", titles(list("Priority", "Primary", "false", "false")).get(0));

		Spinner asa = list("ASA", "", "true", "false");
		// Lists with subtitles, such as ASA, hide the favourite star.
		assertEquals(View.GONE, rows(asa).get(0).findViewById(R.id.spinnerFavourite).getVisibility());
		row(asa, "1").performClick();
		// Tapping a row returns its tag as "text" and finishes the list.
		assertEquals("1", shadowOf(asa).getResultIntent().getStringExtra("text"));
		assertTrue(asa.isFinishing());
	}

	@Test
	public void spinnerAddNewRefusesEmptyAndDuplicatesAndDeletesOnlyAddedLists() {
		Spinner s = list("Airway", "Primary", "false", "true");
		assertEquals(View.VISIBLE, s.findViewById(R.id.add_new).getVisibility());
		s.findViewById(R.id.add_new).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.add_new_expandable).getVisibility());
		s.findViewById(R.id.add_new).performClick();
		assertEquals(View.GONE, s.findViewById(R.id.add_new_expandable).getVisibility());
		// Blank input is ignored, and the list stays open.
		addNew(s, "  ");
		assertFalse(s.isFinishing());
		// A name already in the list is refused with a toast, and the list stays open.
		addNew(s, "Face Mask");
		assertEquals("This item already exists", ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
		addNew(s, "iGel");
		assertEquals("iGel", shadowOf(s).getResultIntent().getStringExtra("text"));

		s = list("Airway", "Primary", "false", "true");
		assertTrue(titles(s).contains("iGel"));
		// Deleting an added item finishes the list and starts a fresh copy without it.
		longPress(row(s, "iGel"), "Delete");
		assertTrue(s.isFinishing());
		Intent restart = shadowOf(s).getNextStartedActivity();
		assertFalse(titles(open(Spinner.class, restart)).contains("iGel"));

		Spinner fixed = list("Priority", "Primary", "false", "false");
		assertEquals(View.GONE, fixed.findViewById(R.id.add_new).getVisibility());
		// A shipped list shows no add-new button, and its items refuse deletion with a toast.
		longPress(row(fixed, "Urgent"), "Delete");
		assertEquals("Sorry, this is a permanent item and cannot be deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(titles(list("Priority", "Primary", "false", "false")).contains("Urgent"));
	}

	@Test
	public void pickAfterDeleteReachesTheFormThatOpenedTheList() {
		ProcedureGeneralAnaesthetic ga = form(ProcedureGeneralAnaesthetic.class);
		Spinner airway = pick(ga, R.id.input_airway, null);
		longPress(row(airway, "Face Mask"), "Delete");
		Intent restart = shadowOf(airway).getNextStartedActivity();
		// The restarted list carries FLAG_ACTIVITY_FORWARD_RESULT, so its pick reaches the form
		// that opened the first list, delivered under the original intent.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		Spinner reopened = open(Spinner.class, restart);
		row(reopened, "Endotracheal Tube").performClick();
		shadowOf(ga).receiveResult(airway.getIntent(), shadowOf(reopened).getResultCode(), shadowOf(reopened).getResultIntent());
		assertEquals("Endotracheal Tube", text(ga, R.id.input_airway));
	}

	@Test
	public void deletedShippedItemStaysDeletedOnceSetUp() {
		// Splash with "detailssetup" set must not reload the shipped options, so the deleted item
		// stays gone.
		ds.deleteOption("Airway", "Primary", "", "Face Mask");
		RuntimeEnvironment.getApplication().getSharedPreferences("com.evnoria.trac", 0).edit().putBoolean("detailssetup", true).commit();
		Robolectric.buildActivity(Splash.class).setup();
		assertFalse(titles(list("Airway", "Primary", "false", "true")).contains("Face Mask"));
	}

	@Test
	public void addFromRecordOpensTreeWhoseLeafLaunchesTheItemForm() {
		RecordSingle record = open(RecordSingle.class, intent(RecordSingle.class, "insertedId", enc));
		record.addNew(record.findViewById(R.id.submitButton));
		Intent started = shadowOf(record).getNextStartedActivityForResult().intent;
		SpinnerTree tree = open(SpinnerTree.class, started);
		assertEquals(Arrays.asList("Operation/GA", "Regional Anaesthetics", "Procedures", "Incidents", "Reflection"), titles(tree));
		row(tree, "Reflection").performClick();
		// The return value joins the level marker, menu, submenu1, submenu2 and the item with
		// "/////". Here submenu2 is empty, which gives the double separator before "Reflection".
		assertEquals("menu/////Custom/////Primary//////////Reflection", shadowOf(tree).getResultIntent().getStringExtra("returnValue"));
		shadowOf(record).receiveResult(started, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
		Intent item = shadowOf(record).getNextStartedActivity();
		assertEquals(ProcedureReflection.class.getName(), item.getComponent().getClassName());
		assertEquals(enc, item.getStringExtra("insertedId"));
	}

	@Test
	public void treeCategoryOpensNextLevelAndLeafTravelsUpEveryLevel() {
		// Adds a category "Audit" under Custom/Primary and an item "Handover" inside it.
		ds.createOption("", "Custom", "Primary", "", "Audit", "", "Audit", "6", "");
		ds.createOption("", "Custom", "Audit", "", "Handover", "", "Handover", "", "");
		SpinnerTree top = open(SpinnerTree.class, intent(SpinnerTree.class, "requestId", "1", "menu", "Custom",
				"submenu1", "Primary", "submenu2", "", "showSubtitle", "false", "addNew", "false"));
		// A category opens the next level for a result instead of finishing.
		row(top, "Audit").performClick();
		assertFalse(top.isFinishing());
		Intent next = shadowOf(top).getNextStartedActivityForResult().intent;
		assertEquals("Audit", next.getStringExtra("submenu1"));
		SpinnerTree second = open(SpinnerTree.class, next);
		assertEquals(Arrays.asList("Handover"), titles(second));
		row(second, "Handover").performClick();
		// The leaf's result travels up: the top level finishes and returns it marked "submenu1"
		// with Audit as the parent.
		shadowOf(top).receiveResult(next, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
		assertTrue(top.isFinishing());
		assertEquals("submenu1/////Custom/////Audit//////////Handover", shadowOf(top).getResultIntent().getStringExtra("returnValue"));

		longPress(row(top, "Audit"), "Delete");
		assertEquals("To delete this item, you must first delete everything within the category.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		longPress(row(top, "Reflection"), "Delete");
		assertEquals("This item is fixed and cannot be deleted.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Seven options: the five shipped ones plus Audit and Handover, which shows that neither
		// refused delete removed anything.
		assertEquals(7, ds.getOptionsByCriteria("Custom", "", "").size());
	}

	@Test
	public void treeCategoryOnTheSecondLevelOpensTheThird() {
		ds.createOption("", "Custom", "Primary", "", "Audit", "", "Audit", "6", "");
		ds.createOption("", "Custom", "Audit", "", "Handover", "", "Handover", "", "");
		ds.createOption("", "Custom", "Audit", "Handover", "Morning", "", "Morning", "", "");
		// An empty submenu1 lists the top level of the Custom menu.
		SpinnerTree all = open(SpinnerTree.class, intent(SpinnerTree.class, "requestId", "1", "menu", "Custom",
				"submenu1", "", "submenu2", "", "showSubtitle", "false", "addNew", "false"));
		row(all, "Audit").performClick();
		assertEquals("Audit", shadowOf(all).getNextStartedActivityForResult().intent.getStringExtra("submenu1"));
		SpinnerTree second = open(SpinnerTree.class, intent(SpinnerTree.class, "requestId", "1", "menu", "Custom",
				"submenu1", "Audit", "submenu2", "", "showSubtitle", "false", "addNew", "false"));
		row(second, "Handover").performClick();
		Intent next = shadowOf(second).getNextStartedActivityForResult().intent;
		assertEquals("Audit", next.getStringExtra("submenu1"));
		assertEquals("Handover", next.getStringExtra("submenu2"));
		SpinnerTree third = open(SpinnerTree.class, next);
		assertEquals(Arrays.asList("Morning"), titles(third));
		row(third, "Morning").performClick();
		// The third level returns the "submenu2" marker carrying both parent names.
		assertEquals("submenu2/////Custom/////Audit/////Handover/////Morning", shadowOf(third).getResultIntent().getStringExtra("returnValue"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pickAfterRecreationReachesTheButtonThatOpenedIt() {
		// Pairs each form with a button that opens a pick list for a result.
		Object[][] forms = { { AddRecord.class, R.id.input_location }, { ProcedureGeneralAnaesthetic.class, R.id.input_airway },
				{ ProcedureRegionalAnaesthetic.class, R.id.input_type }, { ProcedureProcedure.class, R.id.input_type } };
		for (Object[] form : forms) {
			Class<? extends Activity> type = (Class<? extends Activity>) form[0];
			int button = (Integer) form[1];
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent(type, "insertedId", enc)).setup();
			controller.get().findViewById(button).performClick();
			Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
			// recreate() destroys and rebuilds the activity, so the button that made the request
			// must still be known to the new instance when the result arrives.
			controller.recreate();
			shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("text", "Picked"));
			assertEquals(type.getSimpleName(), "Picked", text(controller.get(), button));
		}
	}

	@Test
	public void optionListsLoadedAtStartFillEveryListOnce() {
		// Running Splash again must not duplicate lists: the Custom top level still has exactly
		// five entries.
		Robolectric.buildActivity(Splash.class).setup();
		assertEquals(Arrays.asList("Operation/GA", "Regional Anaesthetics", "Procedures", "Incidents", "Reflection"),
				titles(list("Custom", "Primary", "false", "false")));
		// Each top-level kind must itself have a non-empty list under it.
		for (String[] parent : new String[][] { { "Specialty", "Primary" }, { "Regional", "Primary" }, { "Procedure", "Primary" } }) {
			List<Option> kinds = ds.getOptionsByCriteria(parent[0], parent[1], "");
			assertFalse(parent[0], kinds.isEmpty());
			for (Option kind : kinds) {
				assertFalse(kind.getText(), ds.getOptionsByCriteria(parent[0], kind.getText(), "").isEmpty());
			}
		}
		for (String menu : new String[] { "Airway", "Supervisor" }) {
			assertFalse(menu, ds.getOptionsByCriteria(menu, "Primary", "").isEmpty());
		}
		assertFalse(ds.getOptionsByCriteria("Location", "", "").isEmpty());
		List<Option> asa = ds.getOptionsByCriteria("ASA", "", "");
		// Exactly six ASA classes, each with a descriptive subtitle.
		assertEquals(6, asa.size());
		for (Option o : asa) {
			assertFalse(o.getSubtitle().isEmpty());
		}
		for (Option o : ds.getOptionsByCriteria("Supervision", "Primary", "")) {
			String t = o.getText();
			// Every supervision text must begin with one of the four levels or be a teaching entry
			// naming the learner type.
			assertTrue(t, t.matches("(Immediate|Local|Distant|Solo).*") || t.matches("Teaching.*(Non-Medical|Med Student|Novice|Trainee)"));
		}
		assertEquals(Arrays.asList("Yes", "No"), titles(list("Ultrasound", "Primary", "false", "false")));
	}

	@Test
	public void customCreateAndSelectOpenForEncounter() {
		ProcedureCustomCreate create = open(ProcedureCustomCreate.class, intent(ProcedureCustomCreate.class, "insertedId", enc));
		// The custom-create header shows the age, MRN and DOB of the encounter made in setUp.
		assertEquals(Arrays.asList("44", "MRN7", "01/01/1980"),
				Arrays.asList(text(create, R.id.age), text(create, R.id.patientLine1), text(create, R.id.patientLine2)));
		ProcedureSelect select = open(ProcedureSelect.class, intent(ProcedureSelect.class, "insertedId", enc, "page", "Primary"));
		assertTrue(select.findViewById(R.id.add_something_container).isShown());
	}
}
