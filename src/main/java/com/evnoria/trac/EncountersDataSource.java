/*
 * Reads and writes an SQLite database opened through MySQLiteHelper. Encounters rows act as
 * parents, and ga and procedures rows point at them through a parent column holding the encounter
 * _id; options and associations hold menu entries and a lookup list seeded from a CSV asset.
 * open() must run before any other method, since every query goes through the database field it
 * sets. Create and update methods write ContentValues, then re-read the row by _id and map it with
 * a cursorTo helper that reads columns by position. The export_ and universal_ methods build
 * joined queries with bound placeholders and either count rows or collect distinct values, taking
 * multi-value filters as one string joined by "###".
 */
package com.evnoria.trac;

import au.com.bytecode.opencsv.CSVReader;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EncountersDataSource {

	/**
	 * Log tag used by createAssocTable and populateAssocTable for their debug messages.
	 */
	static final String TAG = "TracDebug";

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Source of the connection: open() takes the writable database from it, and close() closes
	 * through it.
	 */
	private MySQLiteHelper dbHelper;
	/**
	 * The order here fixes the positions cursorToEncounter reads, 0 for _id through 9 for sex, so
	 * adding or reordering a name means changing that mapper to match; the same holds for each
	 * array below and its cursorTo method.
	 */
	private String[] allColumns = { "_id", "unix", "start_date", "start_time", "end_time", "location", "mrn", "dob", "age", "sex" };
	/**
	 * Positions 0 to 9 are read by cursorToOption; favourite at 9 is the flag getOptionsByCriteria
	 * uses to split favourites from the rest.
	 */
	private String[] allOptionsColumns = { "_id", "rawid", "menu", "submenu1", "submenu2", "text", "subtitle", "returnvalue", "position", "favourite" };
	/**
	 * Positions 0 to 9 feed cursorToGA; parent at 1 holds the owning encounter's _id.
	 */
	private String[] allGAColumns = { "_id", "parent", "specialty", "procedure", "priority", "asa", "airway", "supervision", "supervisor", "notes" };
	/**
	 * Only seven columns: cursorToProcedure reads positions 0 to 6, with category at 2 mapped to
	 * the Procedure's group.
	 */
	private String[] allProcedureColumns = { "_id", "parent", "category", "type", "procedure", "uss", "notes" };
	/**
	 * Used only by assocExists to name the result columns; the order matches the create statement
	 * in createAssocTable.
	 */
	private String[] allAssocColumns = { "_id", "rawid", "assocDisplayName", "assocTable", "assocColumn", "assocParent", "assocInputPosition", "assocLocked", "assocFromEncounters", "assocFieldType" };

	/**
	 * Only builds the helper. The database field stays null until open() is called, so open() must
	 * come before any data method.
	 */
	public EncountersDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * Any exception from the helper reaches the caller. On success, every later method shares this
	 * one handle until close().
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes through the helper, which closes the database handed out by open(); open() must be
	 * called again before any further queries.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Inserts one encounters row from the nine values, each stored as text. The row is read back
	 * from the table so that the caller receives the generated _id.
	 */
	public Encounter createEncounter(String unix, String start_date, String start_time, String end_time, String location, String mrn, String dob, String age, String sex) {
		ContentValues values = new ContentValues();
		values.put("unix", unix);
		values.put("start_date", start_date);
		values.put("start_time", start_time);
		values.put("end_time", end_time);
		values.put("location", location);
		values.put("mrn", mrn);
		values.put("dob", dob);
		values.put("age", age);
		values.put("sex", sex);
		// insert returns the new rowid; the query below matches it against _id to fetch the stored
		// row.
		long insertId = database.insert("encounters", null, values);
		Cursor cursor = database.query("encounters", allColumns, "_id = " + insertId, null, null, null, null);
		// moveToFirst positions the cursor on the matching row before the mapper reads it, and the
		// cursor is closed right after the mapping.
		cursor.moveToFirst();
		Encounter newEncounter = cursorToEncounter(cursor);
		cursor.close();
		return newEncounter;
	}

	/**
	 * Overwrites all nine columns of the row with the given _id, nulls included, and then re-reads
	 * that row; an id with no row updates nothing.
	 */
	public Encounter updateEncounter(long id, String unix, String start_date, String start_time, String end_time, String location, String mrn, String dob, String age, String sex) {
		ContentValues values = new ContentValues();
		values.put("unix", unix);
		values.put("start_date", start_date);
		values.put("start_time", start_time);
		values.put("end_time", end_time);
		values.put("location", location);
		values.put("mrn", mrn);
		values.put("dob", dob);
		values.put("age", age);
		values.put("sex", sex);
		database.update("encounters", values, "_id = " + id, null);
		// Reading the row back, rather than echoing the inputs, gives the caller what the table
		// actually stored.
		Cursor cursor = database.query("encounters", allColumns, "_id = " + id, null, null, null, null);
		cursor.moveToFirst();
		Encounter newEncounter = cursorToEncounter(cursor);
		cursor.close();
		return newEncounter;
	}

	/**
	 * Removes only the encounters row. ga and procedures rows whose parent is this id stay in
	 * place, unlike with deleteEncounterAndChildren.
	 */
	public void deleteEncounter(Encounter encounter) {
		long id = encounter.getId();
		// Writes to standard output, not through Log and TAG.
		System.out.println("Encounter deleted with id: " + id);
		database.delete("encounters", "_id = " + id, null);
	}

	/**
	 * Deletes the encounter and then every ga and procedures row whose parent equals the id, so
	 * none of its children remain to be counted by countChildrenOfEncounter or the export queries.
	 */
	public void deleteEncounterAndChildren(long id) {
		database.delete("encounters", "_id = " + id, null);
		database.delete("ga", "parent = " + id, null);
		database.delete("procedures", "parent = " + id, null);
	}

	/**
	 * Returns every encounter sorted by the unix column in descending order. An empty table gives
	 * an empty list, because isAfterLast is already true after moveToFirst.
	 */
	public List<Encounter> getAllEncounters() {
		List<Encounter> encounters;
		encounters = new ArrayList<Encounter>();
		Cursor cursor = database.query("encounters", allColumns, null, null, null, null, "unix DESC", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Encounter encounter = cursorToEncounter(cursor);
			encounters.add(encounter);
			cursor.moveToNext();
		}
		cursor.close();
		return encounters;
	}

	/**
	 * Counts by fetching all rows and taking the cursor's row count. moveToFirst is false on an
	 * empty table, which leaves the count at 0.
	 */
	public int getCountOfEncounters() {
		Cursor cursor = database.query("encounters", allColumns, null, null, null, null, null);
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Adds the number of ga rows to the number of procedures rows whose parent is the id. For
	 * example, 2 ga rows and 1 procedure give 3, and an id with no children gives 0.
	 */
	public int countChildrenOfEncounter(long id) {
		int count = 0;
		String args = "parent = '" + id + "'";
		Cursor cursor = database.query("ga", allGAColumns, args, null, null, null, null);
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		args = "parent = '" + id + "'";
		cursor = database.query("procedures", allProcedureColumns, args, null, null, null, null);
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Returns one page of encounters, ordered by unix from highest to lowest, for paging through
	 * the list.
	 */
	public List<Encounter> getNumberOfEncounters(int recordsToSkip, int recordsPerPage) {
		List<Encounter> encounters;
		encounters = new ArrayList<Encounter>();
		// The limit string takes the form "offset,count", which SQLite reads as skip offset rows,
		// then return up to count rows. recordsToSkip 20 and recordsPerPage 10 give "20,10", which
		// is the 21st to 30th rows in unix order.
		Cursor cursor = database.query("encounters", allColumns, null, null, null, null, "unix DESC", recordsToSkip + "," + recordsPerPage);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Encounter encounter = cursorToEncounter(cursor);
			encounters.add(encounter);
			cursor.moveToNext();
		}
		cursor.close();
		return encounters;
	}

	/**
	 * Returns the encounter with the given _id. When none matches, the Encounter created here is
	 * returned unfilled instead of null, so callers inspect its fields rather than test for null.
	 */
	public Encounter getEncounter(long id) {
		Encounter encounter = new Encounter();
		Cursor cursor = database.query("encounters", allColumns, "_id = '" + id + "'", null, null, null, null);
		cursor.moveToFirst();
		// Loops over the matches, so with several matches the last one read is kept.
		while (!cursor.isAfterLast()) {
			encounter = cursorToEncounter(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return encounter;
	}

	/**
	 * Maps the row at the cursor's current position, reading columns by index in allColumns order;
	 * the cursor must already be on a row.
	 */
	private Encounter cursorToEncounter(Cursor cursor) {
		Encounter encounter = new Encounter();
		encounter.setId(cursor.getLong(0));
		encounter.setUnix(cursor.getString(1));
		encounter.setStartDate(cursor.getString(2));
		encounter.setStartTime(cursor.getString(3));
		encounter.setEndTime(cursor.getString(4));
		encounter.setLocation(cursor.getString(5));
		encounter.setMRN(cursor.getString(6));
		encounter.setDOB(cursor.getString(7));
		encounter.setAge(cursor.getString(8));
		encounter.setSex(cursor.getString(9));
		return encounter;
	}

	/**
	 * Inserts one menu option and returns it as stored, with its generated _id; position and
	 * favourite are written as text.
	 */
	public Option createOption(String rawid, String menu, String submenu1, String submenu2, String text, String subtitle, String returnvalue, String position, String favourite) {
		ContentValues values = new ContentValues();
		values.put("rawid", rawid);
		values.put("menu", menu);
		values.put("submenu1", submenu1);
		values.put("submenu2", submenu2);
		values.put("text", text);
		values.put("subtitle", subtitle);
		values.put("returnvalue", returnvalue);
		values.put("position", position);
		values.put("favourite", favourite);
		long insertId = database.insert("options", null, values);
		Cursor cursor = database.query("options", allOptionsColumns, "_id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		Option newOption = cursorToOption(cursor);
		cursor.close();
		return newOption;
	}

	/**
	 * Returns all options in the order SQLite yields them, since no ORDER BY is given.
	 */
	public List<Option> getAllOptions() {
		List<Option> options = new ArrayList<Option>();
		Cursor cursor = database.query("options", allOptionsColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Option note = cursorToOption(cursor);
			options.add(note);
			cursor.moveToNext();
		}
		cursor.close();
		return options;
	}

	/**
	 * Builds an AND clause from whichever of menu, submenu1 and submenu2 are non-empty. It returns
	 * favourite options first and the rest after, each group sorted by position and then by text
	 * ignoring case. None of the three may be null, since equals is called on each.
	 */
	public List<Option> getOptionsByCriteria(String menu, String submenu1, String submenu2) {
		List<Option> options = new ArrayList<Option>();
		Boolean started = false;
		String args = "";
		List<String> selectionArgs = new ArrayList<String>();
		// Each filter adds a placeholder and its value in the same order, so selectionArgs lines
		// up with the question marks. For example, menu "A", submenu1 "" and submenu2 "B" give
		// "menu = ? AND submenu2 = ?" with args A and B.
		if (!menu.equals("")) {
			args = args + "menu = ?";
			selectionArgs.add(menu);
			started = true;
		}
		if (!submenu1.equals("")) {
			// started makes " AND " appear only between conditions, never before the first one.
			if (started) {
				args = args + " AND ";
			}
			args = args + "submenu1 = ?";
			selectionArgs.add(submenu1);
			started = true;
		}
		if (!submenu2.equals("")) {
			if (started) {
				args = args + " AND ";
			}
			args = args + "submenu2 = ?";
			selectionArgs.add(submenu2);
			started = true;
		}
		
		// Query for favourite options
		String favouriteArgs = "favourite = '1' AND " + args;
		// Only rows whose favourite equals the text '1' come back here. The favourite clause adds
		// no placeholder, so the same selectionArgs fit both queries.
		Cursor favouriteCursor = database.query("options", allOptionsColumns, favouriteArgs, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, "position ASC, text COLLATE NOCASE ASC");
		favouriteCursor.moveToFirst();
		while (!favouriteCursor.isAfterLast()) {
			Option option = cursorToOption(favouriteCursor);
			options.add(option);
			favouriteCursor.moveToNext();
		}
		favouriteCursor.close();

		// Add the clause to remove favourite options from the main query
		args = args + " AND (favourite IS NULL OR favourite = '')";
		// This query keeps only rows whose favourite is NULL or empty. A row holding any other
		// value than '1', NULL or empty therefore appears in neither part of the list.
		Cursor cursor = database.query("options", allOptionsColumns, args, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, "position ASC, text COLLATE NOCASE ASC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Option option = cursorToOption(cursor);
			options.add(option);
			cursor.moveToNext();
		}
		cursor.close();
		return options;
	}

	/**
	 * True when at least one option carries this rawid; the count is read from the cursor without
	 * iterating.
	 */
	public boolean OptionExists(String rawid) {
		Cursor cursor = database.query("options", allOptionsColumns, "rawid = ?", new String[] { rawid }, null, null, null);
		cursor.moveToFirst();
		int optionRows = cursor.getCount();
		cursor.close();
		return optionRows > 0;
	}

	/**
	 * Deletes options matching all four values exactly. Because = never matches NULL in SQL,
	 * passing an empty string does not remove a row whose submenu column is NULL.
	 */
	public void deleteOption(String menu, String submenu1, String submenu2, String text) {
		database.delete("options", "menu = ? AND submenu1 = ? AND submenu2 = ? AND text = ?", new String[] { menu, submenu1, submenu2, text });
	}

	/**
	 * Reads the ten columns by position, in allOptionsColumns order, from the cursor's current
	 * row.
	 */
	private Option cursorToOption(Cursor cursor) {
		Option option = new Option();
		option.setId(cursor.getLong(0));
		option.setRawID(cursor.getString(1));
		option.setMenu(cursor.getString(2));
		option.setSubmenu1(cursor.getString(3));
		option.setSubmenu2(cursor.getString(4));
		option.setText(cursor.getString(5));
		option.setSubtitle(cursor.getString(6));
		option.setReturnValue(cursor.getString(7));
		option.setPosition(cursor.getString(8));
		option.setFavourite(cursor.getString(9));
		return option;
	}

	/**
	 * Inserts a ga row under the encounter whose _id is given as parent, and returns it as stored
	 * with its new _id.
	 */
	public GA createGA(String parent, String specialty, String procedure, String priority, String asa, String airway, String supervision, String supervisor, String notes) {
		ContentValues values = new ContentValues();
		values.put("parent", parent);
		values.put("specialty", specialty);
		values.put("procedure", procedure);
		values.put("priority", priority);
		values.put("asa", asa);
		values.put("airway", airway);
		values.put("supervision", supervision);
		values.put("supervisor", supervisor);
		values.put("notes", notes);
		long insertId = database.insert("ga", null, values);
		Cursor cursor = database.query("ga", allGAColumns, "_id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		GA newGA = cursorToGA(cursor);
		cursor.close();
		return newGA;
	}

	/**
	 * Replaces every column of the ga row editId, parent included, so a different parent moves the
	 * row to another encounter; the row is then re-read.
	 */
	public GA updateGA(long editId, String parent, String specialty, String procedure, String priority, String asa, String airway, String supervision, String supervisor, String notes) {
		ContentValues values = new ContentValues();
		values.put("parent", parent);
		values.put("specialty", specialty);
		values.put("procedure", procedure);
		values.put("priority", priority);
		values.put("asa", asa);
		values.put("airway", airway);
		values.put("supervision", supervision);
		values.put("supervisor", supervisor);
		values.put("notes", notes);
		database.update("ga", values, "_id=" + editId, null);
		Cursor cursor = database.query("ga", allGAColumns, "_id = " + editId, null, null, null, null);
		cursor.moveToFirst();
		GA newGA = cursorToGA(cursor);
		cursor.close();
		return newGA;
	}

	/**
	 * Deletes the ga row whose _id equals deleteId, bound as a text argument.
	 */
	public void deleteGA(String deleteId) {
		database.delete("ga", "_id = ?", new String[] { deleteId });
	}
	
	/**
	 * Returns the ga rows whose parent matches, in no set order; an encounter without ga rows
	 * gives an empty list.
	 */
	public List<GA> getGAByEncounter(String parent) {
		List<GA> output;
		output = new ArrayList<GA>();
		String args = "parent = ?";
		Cursor cursor = database.query("ga", allGAColumns, args, new String[] { parent }, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			GA ga = cursorToGA(cursor);
			output.add(ga);
			cursor.moveToNext();
		}
		cursor.close();
		return output;
	}
	
	/**
	 * Works like getEncounter: returns a blank GA when no row has this _id.
	 */
	public GA getGA(long id) {
		GA ga = new GA();
		Cursor cursor = database.query("ga", allGAColumns, "_id = '" + id + "'", null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ga = cursorToGA(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return ga;
	}

	/**
	 * Reads the ten ga columns by position; index 5 fills ASA and index 6 fills airway, which are
	 * the columns the export methods count and group on.
	 */
	private GA cursorToGA(Cursor cursor) {
		GA ga = new GA();
		ga.setId(cursor.getLong(0));
		ga.setParent(cursor.getString(1));
		ga.setSpecialty(cursor.getString(2));
		ga.setProcedure(cursor.getString(3));
		ga.setPriority(cursor.getString(4));
		ga.setASA(cursor.getString(5));
		ga.setAirway(cursor.getString(6));
		ga.setSupervision(cursor.getString(7));
		ga.setSupervisor(cursor.getString(8));
		ga.setNotes(cursor.getString(9));
		return ga;
	}

	/**
	 * Inserts a procedures row. The group argument is stored in the category column, which is the
	 * column the export methods filter on.
	 */
	public Procedure createProcedure(String parent, String group, String type, String procedure, String uss, String notes) {
		ContentValues values = new ContentValues();
		values.put("parent", parent);
		values.put("category", group);
		values.put("type", type);
		values.put("procedure", procedure);
		values.put("uss", uss);
		values.put("notes", notes);
		long insertId = database.insert("procedures", null, values);
		Cursor cursor = database.query("procedures", allProcedureColumns, "_id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		Procedure newProcedure = cursorToProcedure(cursor);
		cursor.close();
		return newProcedure;
	}

	/**
	 * Rewrites all six data columns of row editId, then re-reads it.
	 */
	public Procedure updateProcedure(long editId, String parent, String group, String type, String procedure, String uss, String notes) {
		ContentValues values = new ContentValues();
		values.put("parent", parent);
		values.put("category", group);
		values.put("type", type);
		values.put("procedure", procedure);
		values.put("uss", uss);
		values.put("notes", notes);
		database.update("procedures", values, "_id=" + editId, null);
		Cursor cursor = database.query("procedures", allProcedureColumns, "_id = " + editId, null, null, null, null);
		cursor.moveToFirst();
		Procedure newProcedure = cursorToProcedure(cursor);
		cursor.close();
		return newProcedure;
	}

	/**
	 * Deletes the procedures row whose _id equals deleteId.
	 */
	public void deleteProcedure(String deleteId) {
		database.delete("procedures", "_id = ?", new String[] { deleteId });
	}

	/**
	 * Filters procedures by any non-empty mix of parent, category and type, joined with AND. With
	 * all three empty, the selection is an empty string and every row is returned, because the
	 * query helper leaves out an empty WHERE clause.
	 */
	public List<Procedure> getProceduresByCriteria(String parent, String group, String type) {
		List<Procedure> procedures = new ArrayList<Procedure>();
		Boolean started = false;
		String args = "";
		List<String> selectionArgs = new ArrayList<String>();
		// Values are appended in the same order as their placeholders. For example, parent "7" and
		// type "X" give "parent = ? AND type = ?", bound to 7 and X.
		if (!parent.equals("")) {
			args = args + "parent = ?";
			selectionArgs.add(parent);
			started = true;
		}
		if (!group.equals("")) {
			if (started) {
				args = args + " AND ";
			}
			args = args + "category = ?";
			selectionArgs.add(group);
			started = true;
		}
		if (!type.equals("")) {
			if (started) {
				args = args + " AND ";
			}
			args = args + "type = ?";
			selectionArgs.add(type);
			started = true;
		}

		Cursor cursor = database.query("procedures", allProcedureColumns, args, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Procedure procedure = cursorToProcedure(cursor);
			procedures.add(procedure);
			cursor.moveToNext();
		}
		cursor.close();
		return procedures;
	}

	/**
	 * Returns the procedure with this _id, or a blank Procedure when none exists.
	 */
	public Procedure getProcedure(long id) {
		Procedure procedure = new Procedure();
		Cursor cursor = database.query("procedures", allProcedureColumns, "_id = '" + id + "'", null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			procedure = cursorToProcedure(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return procedure;
	}

	/**
	 * Reads seven columns by position, so the cursor's first seven columns must be the procedures
	 * columns in allProcedureColumns order.
	 */
	private Procedure cursorToProcedure(Cursor cursor) {
		Procedure procedure = new Procedure();
		procedure.setId(cursor.getLong(0));
		procedure.setParent(cursor.getString(1));
		procedure.setGroup(cursor.getString(2));
		procedure.setType(cursor.getString(3));
		procedure.setProcedure(cursor.getString(4));
		procedure.setUSS(cursor.getString(5));
		procedure.setNotes(cursor.getString(6));
		return procedure;
	}

	// Other functions

	public String getOperationByEncounter(String parent) {
		// Walks every ga row of the encounter and keeps the procedure of the last row, in cursor
		// order, whose procedure is non-null and not blank. Returns an empty string when no row
		// has one.
		String output = "";
		String query = "SELECT * FROM ga WHERE parent=?";
		Cursor cursor = database.rawQuery(query, new String[] { parent });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// The column is found by name, so the lookup does not depend on the table's column
			// order.
			String operation = cursor.getString(cursor.getColumnIndex("procedure"));
			if (operation != null && !operation.trim().equals("")) {
				output = operation;
			}
			cursor.moveToNext();
		}
		cursor.close();
		return output;
	}
	
	/**
	 * Counts the rows matched by a query described as a list of four-element arrays: column,
	 * table, value and operator. The first entry gives the selected column and the FROM table, and
	 * every later entry adds one condition, all joined with AND. The operators are EQUALS,
	 * BETWEEN, LIST and LIKE, and BETWEEN and LIST values are joined by "###".
	 */
	public int universal_countCases(ArrayList<String[]> fieldArray) {
		int count = 0;
		String query = "";
		String table_letter = "a";
		ArrayList<String[]> tableLetters = new ArrayList<String[]>();
		ArrayList<String> linkedTables = new ArrayList<String>();
		ArrayList<String> whereArgs = new ArrayList<String>();
		
		// db_tables gathers each distinct table other than encounters, in first-seen order; its
		// size decides whether joins are needed.
		ArrayList<String> db_tables = new ArrayList<String>();
	    for (String[] field : fieldArray) {
	    	if (!db_tables.contains(field[1]) && !"encounters".equals(field[1])) db_tables.add(field[1]);
	    }	    
	    int otherTables = db_tables.size();	
	   	
		// With at least one non-encounters table, the tables get aliases a, b, c and so on in join
		// order, and every one of them is linked through encounters.
		if (otherTables >= 1) {
			// A "*" column is left bare; any other column is qualified with alias a, the alias of
			// the FROM table.
			if ("*".equals(fieldArray.get(0)[0])) {
				query = query + "SELECT " + fieldArray.get(0)[0];
			} else {
				query = query + "SELECT " + table_letter + "." + fieldArray.get(0)[0];
			}
			query = query + " FROM " + fieldArray.get(0)[1];
			query = query + " " + table_letter;
			// tableLetters pairs each alias with its table so conditions can find the right alias,
			// and linkedTables stops a table from being joined twice.
			tableLetters.add(new String[] {table_letter, fieldArray.get(0)[1]});
			linkedTables.add(fieldArray.get(0)[1]);
			// Adding one to the character moves to the next alias, so 'a' becomes 'b'.
			table_letter = String.valueOf((char) (table_letter.charAt(0) + 1)); // Next letter
			String encountersLetter;
			// If the first table is encounters, the first other table becomes b and joins on its
			// parent; otherwise encounters becomes b. Either way, a and b are the only aliases so
			// far, which is why the ON clauses can name them directly.
			if (fieldArray.get(0)[1].equals("encounters")) {
				query = query + " JOIN " + db_tables.get(0) + " " + table_letter;
				query = query + " ON a._id=b.parent";
				tableLetters.add(new String[] {table_letter, db_tables.get(0)});
				linkedTables.add(db_tables.get(0));
				// encountersLetter records which alias holds encounters, so that later joins
				// attach to it.
				encountersLetter = "a";
			} else {
				query = query + " JOIN encounters " + table_letter;
				query = query + " ON a.parent=b._id";
				tableLetters.add(new String[] {table_letter, "encounters"});
				linkedTables.add("encounters");
				encountersLetter = "b";
			}
			// Any table not yet linked gets the next alias and joins to encounters through its
			// parent column. For example, entries on encounters, ga and procedures give FROM
			// encounters a JOIN ga b ON a._id=b.parent JOIN procedures c ON c.parent=a._id.
			for(int i=0; i<fieldArray.size(); i++) { 
				if (!linkedTables.contains(fieldArray.get(i)[1])){
					table_letter = String.valueOf((char) (table_letter.charAt(0) + 1)); // Next letter
					query = query + " JOIN " + fieldArray.get(i)[1] + " " + table_letter;
					query = query + " ON " + table_letter + ".parent=" + encountersLetter + "._id";
					tableLetters.add(new String[] {table_letter, fieldArray.get(i)[1]});
					linkedTables.add(fieldArray.get(i)[1]);
				}
			}
			// Entry 0 only supplies the select column and table, so conditions start at index 1:
			// the first opens WHERE and each later one adds AND.
			for(int i=0; i<fieldArray.size(); i++) {
				if (i>0) {				
					if (i==1) {
						query = query + " WHERE ";
					} else {
						query = query + " AND ";
					}	
					// The first alias whose table matches the entry's table qualifies the column,
					// so in the example above a condition on procedures becomes c.column.
					for (String[] current_table : tableLetters) {
						if (current_table[1].equals(fieldArray.get(i)[1])) {
							query = query + current_table[0] + "." + fieldArray.get(i)[0];
							break;
						}
					}
					// EQUALS binds the value to a single placeholder.
					if (fieldArray.get(i)[3].equals("EQUALS")) {
						query = query + " = ?";
						whereArgs.add(fieldArray.get(i)[2]);
					}
					if (fieldArray.get(i)[3].equals("BETWEEN")) {
						// BETWEEN expects two bounds joined by "###". For example, "10###20"
						// becomes BETWEEN ? AND ? bound to 10 and 20, which includes both end
						// points.
						String[] separated = fieldArray.get(i)[2].split("###");
						query = query + " BETWEEN ? AND ?";
						whereArgs.add(separated[0]);
						whereArgs.add(separated[1]);
					}			
					if (fieldArray.get(i)[3].equals("LIST")) {
						// LIST emits one placeholder per item. For example, "A###B###C" adds three
						// args and builds "?, ?, ?, ", whose trailing comma and space are cut to
						// give IN (?, ?, ?).
						String[] separated = fieldArray.get(i)[2].split("###");
						String arg_placeholder = "";
						for (int n = 0; n < separated.length; n++) {
							arg_placeholder = arg_placeholder + "?, ";
							whereArgs.add(separated[n]);
						}
						arg_placeholder = arg_placeholder.substring(0, arg_placeholder.length()- 2);
						query = query + " IN (" + arg_placeholder + ")";
					}
					// LIKE binds the value unchanged, so any % or _ wildcards must already be in
					// it.
					if (fieldArray.get(i)[3].equals("LIKE")) {
						query = query + " LIKE ?";
						whereArgs.add(fieldArray.get(i)[2]);
					}	
				}
			}
		} else {
			// With only encounters involved there are no aliases, so columns are written bare;
			// conditions follow the same operator rules as above.
			query = query + "SELECT " + fieldArray.get(0)[0];
			query = query + " FROM " + fieldArray.get(0)[1];
			for(int i=0; i<fieldArray.size(); i++) {
				if (i>0) {				
					if (i==1) {
						query = query + " WHERE ";
					} else {
						query = query + " AND ";
					}	
					query = query + fieldArray.get(i)[0];
					if (fieldArray.get(i)[3].equals("EQUALS")) {
						query = query + " = ?";
						whereArgs.add(fieldArray.get(i)[2]);
					}
					if (fieldArray.get(i)[3].equals("BETWEEN")) {
						String[] separated = fieldArray.get(i)[2].split("###");
						query = query + " BETWEEN ? AND ?";
						whereArgs.add(separated[0]);
						whereArgs.add(separated[1]);
					}			
					if (fieldArray.get(i)[3].equals("LIST")) {
						String[] separated = fieldArray.get(i)[2].split("###");
						String arg_placeholder = "";
						for (int n = 0; n < separated.length; n++) {
							arg_placeholder = arg_placeholder + "?, ";
							whereArgs.add(separated[n]);
						}
						arg_placeholder = arg_placeholder.substring(0, arg_placeholder.length()- 2);
						query = query + " IN (" + arg_placeholder + ")";
					}
					if (fieldArray.get(i)[3].equals("LIKE")) {
						query = query + " LIKE ?";
						whereArgs.add(fieldArray.get(i)[2]);
					}	
				}
			}
		}
		Cursor c;
		// Bound values were added in the same order as their placeholders, so the array matches
		// the question marks one to one; with no conditions, null is passed.
		if (whereArgs.size()>0) {
			c = database.rawQuery(query, whereArgs.toArray(new String[whereArgs.size()]));
		} else {
			c = database.rawQuery(query, null);
		}
		// The result is the cursor's row count, or 0 when moveToFirst finds nothing; with joins,
		// one encounter can contribute several rows.
		if (c.moveToFirst()) {
			count = count + c.getCount();
		}
		c.close();
		return count;		
	}
	
	/**
	 * Builds the same query as universal_countCases from the same four-element entries, optionally
	 * grouped, and returns the first column of every result row as text.
	 */
	public List<String> universal_getList(ArrayList<String[]> fieldArray) {
		List<String> returnList = new ArrayList<String>();
		String query = "";
		String table_letter = "a";
		ArrayList<String[]> tableLetters = new ArrayList<String[]>();
		ArrayList<String> linkedTables = new ArrayList<String>();
		ArrayList<String> whereArgs = new ArrayList<String>();
		
		ArrayList<String> db_tables = new ArrayList<String>();
	    for (String[] field : fieldArray) {
	    	if (!db_tables.contains(field[1]) && !"encounters".equals(field[1])) db_tables.add(field[1]);
	    }	    
	    int otherTables = db_tables.size();	
	   	
		if (otherTables >= 1) {
			if ("*".equals(fieldArray.get(0)[0])) {
				query = query + "SELECT " + fieldArray.get(0)[0];
			} else {
				query = query + "SELECT " + table_letter + "." + fieldArray.get(0)[0];
			}
			query = query + " FROM " + fieldArray.get(0)[1];
			query = query + " " + table_letter;
			tableLetters.add(new String[] {table_letter, fieldArray.get(0)[1]});
			linkedTables.add(fieldArray.get(0)[1]);
			table_letter = String.valueOf((char) (table_letter.charAt(0) + 1)); // Next letter
			String encountersLetter;
			if (fieldArray.get(0)[1].equals("encounters")) {
				query = query + " JOIN " + db_tables.get(0) + " " + table_letter;
				query = query + " ON a._id=b.parent";
				tableLetters.add(new String[] {table_letter, db_tables.get(0)});
				linkedTables.add(db_tables.get(0));
				encountersLetter = "a";
			} else {
				query = query + " JOIN encounters " + table_letter;
				query = query + " ON a.parent=b._id";
				tableLetters.add(new String[] {table_letter, "encounters"});
				linkedTables.add("encounters");
				encountersLetter = "b";
			}
			for(int i=0; i<fieldArray.size(); i++) { 
				if (!linkedTables.contains(fieldArray.get(i)[1])){
					table_letter = String.valueOf((char) (table_letter.charAt(0) + 1)); // Next letter
					query = query + " JOIN " + fieldArray.get(i)[1] + " " + table_letter;
					query = query + " ON " + table_letter + ".parent=" + encountersLetter + "._id";
					tableLetters.add(new String[] {table_letter, fieldArray.get(i)[1]});
					linkedTables.add(fieldArray.get(i)[1]);
				}
			}
			for(int i=0; i<fieldArray.size(); i++) {
				if (i>0) {				
					if (i==1) {
						query = query + " WHERE ";
					} else {
						query = query + " AND ";
					}	
					for (String[] current_table : tableLetters) {
						if (current_table[1].equals(fieldArray.get(i)[1])) {
							query = query + current_table[0] + "." + fieldArray.get(i)[0];
							break;
						}
					}
					if (fieldArray.get(i)[3].equals("EQUALS")) {
						query = query + " = ?";
						whereArgs.add(fieldArray.get(i)[2]);
					}
					if (fieldArray.get(i)[3].equals("BETWEEN")) {
						String[] separated = fieldArray.get(i)[2].split("###");
						query = query + " BETWEEN ? AND ?";
						whereArgs.add(separated[0]);
						whereArgs.add(separated[1]);
					}			
					if (fieldArray.get(i)[3].equals("LIST")) {
						String[] separated = fieldArray.get(i)[2].split("###");
						String arg_placeholder = "";
						for (int n = 0; n < separated.length; n++) {
							arg_placeholder = arg_placeholder + "?, ";
							whereArgs.add(separated[n]);
						}
						arg_placeholder = arg_placeholder.substring(0, arg_placeholder.length()- 2);
						query = query + " IN (" + arg_placeholder + ")";
					}
					if (fieldArray.get(i)[3].equals("LIKE")) {
						query = query + " LIKE ?";
						whereArgs.add(fieldArray.get(i)[2]);
					}	
				}
			}
		} else {
			query = query + "SELECT " + fieldArray.get(0)[0];
			query = query + " FROM " + fieldArray.get(0)[1];
			for(int i=0; i<fieldArray.size(); i++) {
				if (i>0) {				
					if (i==1) {
						query = query + " WHERE ";
					} else {
						query = query + " AND ";
					}	
					query = query + fieldArray.get(i)[0];
					if (fieldArray.get(i)[3].equals("EQUALS")) {
						query = query + " = ?";
						whereArgs.add(fieldArray.get(i)[2]);
					}
					if (fieldArray.get(i)[3].equals("BETWEEN")) {
						String[] separated = fieldArray.get(i)[2].split("###");
						query = query + " BETWEEN ? AND ?";
						whereArgs.add(separated[0]);
						whereArgs.add(separated[1]);
					}			
					if (fieldArray.get(i)[3].equals("LIST")) {
						String[] separated = fieldArray.get(i)[2].split("###");
						String arg_placeholder = "";
						for (int n = 0; n < separated.length; n++) {
							arg_placeholder = arg_placeholder + "?, ";
							whereArgs.add(separated[n]);
						}
						arg_placeholder = arg_placeholder.substring(0, arg_placeholder.length()- 2);
						query = query + " IN (" + arg_placeholder + ")";
					}
					if (fieldArray.get(i)[3].equals("LIKE")) {
						query = query + " LIKE ?";
						whereArgs.add(fieldArray.get(i)[2]);
					}	
				}
			}
		}
		// The GROUP BY column is qualified with the alias found by its table name in element 0's
		// index 3; an encounters-only query has no aliases and takes the bare column. A null or
		// empty index 2 leaves the query ungrouped.
		if (fieldArray.get(0)[2] != null && !fieldArray.get(0)[2].isEmpty()) {
			query = query + " GROUP BY ";
			if (tableLetters.isEmpty()) query = query + fieldArray.get(0)[2];
			for (String[] current_table : tableLetters) {
				if (current_table[1].equals(fieldArray.get(0)[3])) {
					query = query + current_table[0] + "." + fieldArray.get(0)[2];
					break;
				}
			}
		}
		Cursor c;
		if (whereArgs.size()>0) {
			c = database.rawQuery(query, whereArgs.toArray(new String[whereArgs.size()]));
		} else {
			c = database.rawQuery(query, null);
		}
		// Collects column 0 of each row. With a "*" select this is the first column of the first
		// table, and with GROUP BY each distinct group yields one row.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			returnList.add(c.getString(0));
			c.moveToNext();
		}
		c.close();
		return returnList;		
	}

	/**
	 * Counts records in a unix range. With no specialty filter, meaning an empty string or the
	 * text "null", it counts encounters rows. Otherwise it counts ga rows joined to their
	 * encounter whose specialty is one of the "###"-separated values.
	 */
	public int export_getCountCases(String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM encounters WHERE unix BETWEEN ? AND ?";
			cursor = database.rawQuery(query, new String[] { startUnix, endUnix });
		} else {
			String[] separatedSpecialties = specialties.split("###");
			String questions = "";
			// Builds one placeholder per specialty; for example, "A###B" gives "?, ?, ", which is
			// trimmed to "?, ?".
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
			}
			questions = questions.substring(0, questions.length()- 2);
			// The specialty placeholders come before the unix pair here, so the args list is
			// filled with specialties first and the two unix bounds last.
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.specialty IN (" + questions + ") AND (b.unix BETWEEN ? AND ?)";
			List<String> queryArgs = new ArrayList<String>();
			Collections.addAll(queryArgs, separatedSpecialties);
			queryArgs.add(startUnix);
			queryArgs.add(endUnix);
			cursor = database.rawQuery(query, queryArgs.toArray(new String[queryArgs.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Returns each distinct specialty among ga rows whose encounter falls in the unix range,
	 * restricted to the given list when one is passed. GROUP BY yields one row per value, and all
	 * NULL specialties share a single row.
	 */
	public List<String> export_getSpecialties(String specialties, String startUnix, String endUnix) {
		List<String> specialtyList = new ArrayList<String>();
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT a.specialty FROM ga a JOIN encounters b ON a.parent=b._id WHERE b.unix BETWEEN ? AND ? GROUP BY a.specialty";
			cursor = database.rawQuery(query, new String[] { startUnix, endUnix });
		} else {
			String[] separatedSpecialties = specialties.split("###");
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT a.specialty FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.specialty IN (" + questions + ") AND b.unix BETWEEN ? AND ? GROUP BY a.specialty";
			List<String> queryArgs = new ArrayList<String>();
			Collections.addAll(queryArgs, separatedSpecialties);
			queryArgs.add(startUnix);
			queryArgs.add(endUnix);
			cursor = database.rawQuery(query, queryArgs.toArray(new String[queryArgs.size()]));
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String c = cursor.getString(cursor.getColumnIndex("specialty"));
			specialtyList.add(c);
			cursor.moveToNext();
		}
		cursor.close();
		return specialtyList;
	}

	/**
	 * Follows the same pattern over encounters alone: distinct location values in the unix range,
	 * optionally limited to the "###"-separated locations.
	 */
	public List<String> export_getLocations(String locations, String startUnix, String endUnix) {
		List<String> locationList = new ArrayList<String>();
		String query;
		Cursor cursor;		
		if (locations.equals("")||locations.equals("null")||locations.equals(null)) {
			query = "SELECT location FROM encounters WHERE unix BETWEEN ? AND ? GROUP BY location";
			cursor = database.rawQuery(query, new String[] { startUnix, endUnix });
		} else {
			String[] separatedLocations = locations.split("###");
			String questions = "";
			for (int i = 1; i <= separatedLocations.length; i++) {
				questions = questions + "?, ";
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT location FROM encounters WHERE location IN (" + questions + ") AND unix BETWEEN ? AND ? GROUP BY location";
			List<String> queryArgs = new ArrayList<String>();
			Collections.addAll(queryArgs, separatedLocations);
			queryArgs.add(startUnix);
			queryArgs.add(endUnix);
			cursor = database.rawQuery(query, queryArgs.toArray(new String[queryArgs.size()]));
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String c = cursor.getString(cursor.getColumnIndex("location"));
			locationList.add(c);
			cursor.moveToNext();
		}
		cursor.close();
		return locationList;
	}

	/**
	 * Counts ga rows of one specialty whose supervision starts with the given text, within the
	 * unix range. Appending % makes LIKE a prefix match, and SQLite's LIKE ignores ASCII case by
	 * default.
	 */
	public int export_getCountOfSupervisionBySpecialty(String supervision, String specialty, String startUnix, String endUnix) {
		int count = 0;		
		Cursor cursor = database.rawQuery("SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.specialty=? AND a.supervision LIKE ? AND b.unix BETWEEN ? AND ?", new String[] { specialty, supervision+"%", startUnix, endUnix });
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}
	
	/**
	 * Counts ga rows of one specialty whose encounter's unix lies between the two bounds,
	 * including both ends.
	 */
	public int export_getCountOfSpecialtyByDate(String specialty, String startUnix, String endUnix) {
		int count = 0;		
		Cursor cursor = database.rawQuery("SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.specialty=? AND b.unix BETWEEN ? AND ?", new String[] { specialty, startUnix, endUnix });
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}	
	
	/**
	 * Both BETWEEN ranges include their end points, and the age and unix bounds are all passed as
	 * strings.
	 */
	public int export_getCountOfAgeBySpecialty(String startAge, String endAge, String specialty, String startUnix, String endUnix) {
		int count = 0;
		// Count anaesthetics of the given specialty within an age range between certain dates
		Cursor cursor = database.rawQuery("SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.specialty=? AND (b.age BETWEEN ? AND ?) AND (b.unix BETWEEN ? AND ?)", new String[] { specialty, startAge, endAge, startUnix, endUnix });
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts ga rows whose encounter is in the unix range, optionally restricted to the listed
	 * specialties.
	 */
	public int export_getCountOfGAByDates(String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE b.unix BETWEEN ? AND ?";
			cursor = database.rawQuery(query, new String[] {startUnix, endUnix});			
		} else {		
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			// Here the unix pair comes first in the query, so the base values are added before the
			// specialties. For example, "A###B" yields args start, end, A, B for "(b.unix BETWEEN
			// ? AND ?) AND a.specialty IN (?, ?)".
			String[] baseVariables = {startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);			
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE (b.unix BETWEEN ? AND ?) AND a.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts ga rows with an exact ASA value whose supervision begins with the given text, in the
	 * unix range and optionally limited to the listed specialties. The four base args match the
	 * four placeholders that come before the IN list.
	 */
	public int export_getCountOfASABySupervision(String asa, String supervision, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.asa=? AND a.supervision LIKE ? AND b.unix BETWEEN ? AND ?";
			cursor = database.rawQuery(query, new String[] { asa, supervision+"%", startUnix, endUnix });	
		} else {
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {asa, supervision+"%", startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.asa=? AND a.supervision LIKE ? AND (b.unix BETWEEN ? AND ?) AND a.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts ga rows with the given ASA value in the unix range, optionally limited to the listed
	 * specialties; this is the total across all supervision values.
	 */
	public int export_getCountOfASATotal(String asa, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.asa=? AND b.unix BETWEEN ? AND ?";
			cursor = database.rawQuery(query, new String[] { asa, startUnix, endUnix });	
		} else {
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {asa, startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.asa=? AND (b.unix BETWEEN ? AND ?) AND a.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Returns the five fixed priority labels first, in their set order, then any other priority
	 * found in the range that is not already listed. The list therefore always starts with those
	 * five, even when none of them occur.
	 */
	public List<String> export_getPriorities(String specialties, String startUnix, String endUnix) {
		List<String> priorityList = new ArrayList<String>();
		priorityList.add("Emergency");
		priorityList.add("Urgent");
		priorityList.add("Scheduled");
		priorityList.add("Elective");
		priorityList.add("Day Case");
		
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT a.priority FROM ga a JOIN encounters b ON a.parent=b._id WHERE b.unix BETWEEN ? AND ? GROUP BY a.priority";
			cursor = database.rawQuery(query, new String[] { startUnix, endUnix });
		} else {
			String[] separatedSpecialties = specialties.split("###");
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT a.priority FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.specialty IN (" + questions + ") AND b.unix BETWEEN ? AND ? GROUP BY a.priority";
			List<String> queryArgs = new ArrayList<String>();
			Collections.addAll(queryArgs, separatedSpecialties);
			queryArgs.add(startUnix);
			queryArgs.add(endUnix);
			cursor = database.rawQuery(query, queryArgs.toArray(new String[queryArgs.size()]));
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String c = cursor.getString(cursor.getColumnIndex("priority"));
			// contains skips values already present, so a stored priority equal to a fixed label
			// is not repeated. Because GROUP BY merges NULLs, a null entry can be added at most
			// once.
			if (!priorityList.contains(c)) priorityList.add(c);
			cursor.moveToNext();
		}
		cursor.close();
		return priorityList;
	}

	/**
	 * Counts ga rows with the exact priority whose supervision starts with the given text, in
	 * range and optionally filtered by specialty. The args follow the query's placeholder order:
	 * priority, supervision pattern, the two unix bounds, then the specialties.
	 */
	public int export_getCountOfPriorityBySupervision(String priority, String supervision, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.priority=? AND a.supervision LIKE ? AND b.unix BETWEEN ? AND ?";
			cursor = database.rawQuery(query, new String[] { priority, supervision+"%", startUnix, endUnix });	
		} else { 
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {priority, supervision+"%", startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.priority=? AND a.supervision LIKE ? AND (b.unix BETWEEN ? AND ?) AND a.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts all ga rows with the given priority in the range, whatever the supervision,
	 * optionally filtered by specialty.
	 */
	public int export_getCountOfPriorityTotal(String priority, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.priority=? AND b.unix BETWEEN ? AND ?";
			cursor = database.rawQuery(query, new String[] { priority, startUnix, endUnix });	
		} else { 
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {priority, startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.priority=? AND (b.unix BETWEEN ? AND ?) AND a.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts ga rows whose supervision ends with the teaching text. The % goes in front, which
	 * makes LIKE a suffix match rather than the prefix match used for supervision elsewhere.
	 */
	public int export_getCountOfTeachingCases(String teaching, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.supervision LIKE ? AND b.unix BETWEEN ? AND ?";
			cursor = database.rawQuery(query, new String[] { "%"+teaching, startUnix, endUnix });	
		} else { 
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {"%"+teaching, startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.supervision LIKE ? AND (b.unix BETWEEN ? AND ?) AND a.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts ga rows whose encounter start_time lies between startTime and endTime, including both
	 * ends, and whose supervision starts with the given text, in the unix range and optionally
	 * limited to the listed specialties.
	 */
	public int export_getCountOfWorkPatternBySupervision(String startTime, String endTime, String supervision, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE (b.start_time BETWEEN ? AND ?) AND a.supervision LIKE ? AND (b.unix BETWEEN ? AND ?)";
			cursor = database.rawQuery(query, new String[] { startTime, endTime, supervision + "%", startUnix, endUnix });
		} else {
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {startTime, endTime, supervision + "%", startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE (b.start_time BETWEEN ? AND ?) AND a.supervision LIKE ? AND (b.unix BETWEEN ? AND ?) AND a.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Gives the total for a start_time window: counts ga rows in the unix range regardless of
	 * supervision, optionally limited to the listed specialties.
	 */
	public int export_getCountOfWorkPatternTotal(String startTime, String endTime, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE (b.start_time BETWEEN ? AND ?) AND (b.unix BETWEEN ? AND ?)";
			cursor = database.rawQuery(query, new String[] { startTime, endTime, startUnix, endUnix });
		} else {
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {startTime, endTime, startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE (b.start_time BETWEEN ? AND ?) AND (b.unix BETWEEN ? AND ?) AND a.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Returns each distinct airway value among ga rows in the range, optionally only for the
	 * listed specialties. These values come from the same airway column that
	 * export_getCountOfGATotal, export_getCountOfGABySupervision and export_getCountOfGAByAge
	 * compare their ga argument against.
	 */
	public List<String> export_getGAs(String specialties, String startUnix, String endUnix) {
		List<String> GAList = new ArrayList<String>();
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT a.airway FROM ga a JOIN encounters b ON a.parent=b._id WHERE b.unix BETWEEN ? AND ? GROUP BY a.airway";
			cursor = database.rawQuery(query, new String[] { startUnix, endUnix });
		} else {
			String[] separatedSpecialties = specialties.split("###");
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT a.airway FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.specialty IN (" + questions + ") AND b.unix BETWEEN ? AND ? GROUP BY a.airway";
			List<String> queryArgs = new ArrayList<String>();
			Collections.addAll(queryArgs, separatedSpecialties);
			queryArgs.add(startUnix);
			queryArgs.add(endUnix);
			cursor = database.rawQuery(query, queryArgs.toArray(new String[queryArgs.size()]));
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String c = cursor.getString(cursor.getColumnIndex("airway"));
			GAList.add(c);
			cursor.moveToNext();
		}
		cursor.close();
		return GAList;
	}

	/**
	 * Counts ga rows whose airway equals the ga argument, in the range and optionally filtered by
	 * specialty.
	 */
	public int export_getCountOfGATotal(String ga, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.airway=? AND b.unix BETWEEN ? AND ?";
			cursor = database.rawQuery(query, new String[] { ga, startUnix, endUnix });	
		} else {
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {ga, startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.airway=? AND (b.unix BETWEEN ? AND ?) AND a.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts ga rows with the given airway and a supervision starting with the given text. The
	 * args run airway, pattern, unix bounds, then specialties, matching the placeholder order.
	 */
	public int export_getCountOfGABySupervision(String ga, String supervision, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.airway=? AND a.supervision LIKE ? AND b.unix BETWEEN ? AND ?";
			cursor = database.rawQuery(query, new String[] { ga, supervision+"%", startUnix, endUnix });	
		} else {
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {ga, supervision+"%", startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.airway=? AND a.supervision LIKE ? AND (b.unix BETWEEN ? AND ?) AND a.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts ga rows with the given airway whose encounter's age and unix both fall in their
	 * inclusive ranges, optionally limited to the listed specialties.
	 */
	public int export_getCountOfGAByAge(String startAge, String endAge, String ga, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.airway=? AND (b.age BETWEEN ? AND ?) AND (b.unix BETWEEN ? AND ?)";
			cursor = database.rawQuery(query, new String[] { ga, startAge, endAge, startUnix, endUnix });	
		} else {
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {ga, startAge, endAge, startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.airway=? AND (b.age BETWEEN ? AND ?) AND (b.unix BETWEEN ? AND ?) AND a.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Returns the distinct procedure names of one category in the range. With a specialty filter,
	 * procedures are joined through encounters to ga rows of the same encounter, so a procedure is
	 * kept when its encounter has a ga row of a listed specialty.
	 */
	public List<String> export_getProcedures(String group, String specialties, String startUnix, String endUnix) {
		List<String> ProcedureList = new ArrayList<String>();
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT a.procedure FROM procedures a JOIN encounters b ON a.parent=b._id WHERE (b.unix BETWEEN ? AND ?) AND a.category=? GROUP BY a.procedure";
			// Here the unix bounds come before the category, matching the query text.
			cursor = database.rawQuery(query, new String[] { startUnix, endUnix, group });	
		} else {
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			// In this branch the category comes first, then the specialties, and the unix bounds
			// are appended after the loop, matching the order category, IN list, BETWEEN.
			String[] baseVariables = {group};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			sepSpecialties.add(startUnix);
			sepSpecialties.add(endUnix);
			query = "SELECT a.procedure FROM procedures a JOIN encounters b ON a.parent=b._id JOIN ga c ON c.parent=b._id WHERE a.category=? AND c.specialty IN (" + questions + ") AND (b.unix BETWEEN ? AND ?) GROUP BY a.procedure";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String c = cursor.getString(cursor.getColumnIndex("procedure"));
			ProcedureList.add(c);
			cursor.moveToNext();
		}
		cursor.close();
		return ProcedureList;
	}
	
	/**
	 * Makes the same selection as export_getProcedures but returns whole rows. SELECT * over the
	 * join puts the procedures columns first, and cursorToProcedure reads the first seven by
	 * position. GROUP BY a.procedure keeps one row per name, and SQLite takes the other columns
	 * from any row of that group.
	 */
	public List<Procedure> export_getProceduresFull(String group, String specialties, String startUnix, String endUnix) {
		List<Procedure> ProcedureList = new ArrayList<Procedure>();
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM procedures a JOIN encounters b ON a.parent=b._id WHERE (b.unix BETWEEN ? AND ?) AND a.category=? GROUP BY a.procedure";
			cursor = database.rawQuery(query, new String[] { startUnix, endUnix, group });	
		} else {
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {group};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			sepSpecialties.add(startUnix);
			sepSpecialties.add(endUnix);
			query = "SELECT * FROM procedures a JOIN encounters b ON a.parent=b._id JOIN ga c ON c.parent=b._id WHERE a.category=? AND c.specialty IN (" + questions + ") AND (b.unix BETWEEN ? AND ?) GROUP BY a.procedure";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Procedure procedure = cursorToProcedure(cursor);
			ProcedureList.add(procedure);
			cursor.moveToNext();
		}
		cursor.close();
		return ProcedureList;
	}

	/**
	 * Counts procedures rows of one category and name in the range. With a specialty filter it
	 * joins the ga rows of the same encounter and keeps rows whose ga specialty is listed.
	 */
	public int export_getCountOfProcedure(String group, String procedure, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM procedures a JOIN encounters b ON a.parent=b._id WHERE a.category=? AND a.procedure=? AND (b.unix BETWEEN ? AND ?)";
			cursor = database.rawQuery(query, new String[] { group, procedure, startUnix, endUnix });	
		} else {
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {group, procedure, startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT * FROM procedures a JOIN encounters b ON a.parent=b._id JOIN ga c ON c.parent=b._id WHERE a.category=? AND a.procedure=? AND (b.unix BETWEEN ? AND ?) AND c.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}
	
	/**
	 * Counts all procedures of a category in the range, optionally limited through the ga join to
	 * listed specialties. The args follow the query: category, specialties, then the unix bounds.
	 */
	public int export_getCountOfProceduresInGroup(String group, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM procedures a JOIN encounters b ON a.parent=b._id WHERE a.category=? AND (b.unix BETWEEN ? AND ?)";
			cursor = database.rawQuery(query, new String[] { group, startUnix, endUnix });	
		} else {
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {group};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			sepSpecialties.add(startUnix);
			sepSpecialties.add(endUnix);
			query = "SELECT * FROM procedures a JOIN encounters b ON a.parent=b._id JOIN ga c ON c.parent=b._id WHERE a.category=? AND c.specialty IN (" + questions + ") AND (b.unix BETWEEN ? AND ?)";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Even without a specialty filter this query joins ga, because the supervision test reads
	 * c.supervision from the ga rows of the same encounter; the pattern is a prefix match.
	 */
	public int export_getCountOfProcedureBySupervision(String group, String procedure, String supervision, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM procedures a JOIN encounters b ON a.parent=b._id JOIN ga c ON c.parent=b._id WHERE a.category=? AND a.procedure=? AND c.supervision LIKE ? AND (b.unix BETWEEN ? AND ?)";
			cursor = database.rawQuery(query, new String[] { group, procedure, supervision+"%", startUnix, endUnix });
		} else {
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {group, procedure, supervision+"%", startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT * FROM procedures a JOIN encounters b ON a.parent=b._id JOIN ga c ON c.parent=b._id WHERE a.category=? AND a.procedure=? AND c.supervision LIKE ? AND (b.unix BETWEEN ? AND ?) AND c.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * Counts procedures of one category and name whose encounter's age and unix fall in their
	 * inclusive ranges; the ga join is added only for the specialty filter.
	 */
	public int export_getCountOfProcedureByAge(String group, String procedure, String startAge, String endAge, String specialties, String startUnix, String endUnix) {
		int count = 0;
		String query;
		Cursor cursor;		
		if (specialties.equals("")||specialties.equals("null")||specialties.equals(null)) {
			query = "SELECT * FROM procedures a JOIN encounters b ON a.parent=b._id WHERE a.category=? AND a.procedure=? AND (b.age BETWEEN ? AND ?) AND (b.unix BETWEEN ? AND ?)";
			cursor = database.rawQuery(query, new String[] { group, procedure, startAge, endAge, startUnix, endUnix });	
		} else {
			String[] separatedSpecialties = specialties.split("###");
			List<String> sepSpecialties = new ArrayList<String>();
			String[] baseVariables = {group, procedure, startAge, endAge, startUnix, endUnix};
			Collections.addAll(sepSpecialties, baseVariables);
			String questions = "";
			for (int i = 1; i <= separatedSpecialties.length; i++) {
				questions = questions + "?, ";
				sepSpecialties.add(separatedSpecialties[i-1]);
			}
			questions = questions.substring(0, questions.length()- 2);
			query = "SELECT * FROM procedures a JOIN encounters b ON a.parent=b._id JOIN ga c ON c.parent=b._id WHERE a.category=? AND a.procedure=? AND (b.age BETWEEN ? AND ?) AND (b.unix BETWEEN ? AND ?) AND c.specialty IN (" + questions + ")";
			cursor = database.rawQuery(query, sepSpecialties.toArray(new String[sepSpecialties.size()]));
		}
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}
		cursor.close();
		return count;
	}
	
    /**
     * Returns len question marks joined by commas, such as "?,?,?" for 3. The builder is sized to
     * exactly 2*len-1 characters, and a len below 1 throws.
     */
    String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
	
	/**
	 * Returns up to three of the ga rows with the highest encounter unix that have both a
	 * specialty and a procedure, each as the specialty and procedure joined by "###".
	 */
	public List<String> export_getThreeGAs() {
		List<String> GAList = new ArrayList<String>();
		String query = "SELECT * FROM ga a JOIN encounters b ON a.parent=b._id WHERE a.specialty IS NOT NULL AND a.procedure IS NOT NULL ORDER BY b.unix DESC LIMIT 3";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// specialty and procedure are not among the encounters columns in allColumns, so each
			// name here picks the ga column from the joined row.
			String c1 = cursor.getString(cursor.getColumnIndex("specialty"));
			String c2 = cursor.getString(cursor.getColumnIndex("procedure"));
			GAList.add(c1 + "###" + c2);
			cursor.moveToNext();
		}
		cursor.close();
		return GAList;
	}	

	/**
	 * Counts encounters whose sex is the given letter in either case. sex must be exactly "M" or
	 * "F", and for each, both the lower-case and upper-case letters are bound.
	 */
	public int getCountOfSex(String sex) {
		String query = "SELECT * FROM encounters WHERE sex IN (?, ?)";
		Cursor cursor = null;
		if (sex.equals("M")) {
			cursor = database.rawQuery(query, new String[] {"m", "M"});
		} else if (sex.equals("F")) {
			cursor = database.rawQuery(query, new String[] {"f", "F"});
		}		
		int count = 0;
		if (cursor.moveToFirst()) {
			count = count + cursor.getCount();
		}		
		cursor.close();
		return count;
	}

	boolean columnExistsInTable(String tableName, String columnName) {
		boolean returnValue = false;
		String query = "pragma table_info(" + tableName + ")";
		Cursor c = database.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			if (c.getString(1).equals(columnName)) {
				returnValue = true;
			}
			c.moveToNext();
		}
		c.close();
		return returnValue;
	}

	/**
	 * Adds a column whose type and constraints come from format, such as "text". SQLite rejects a
	 * name that is already present, so callers can check columnExistsInTable first.
	 */
	public void addColumnToTable(String tableName, String columnName, String format) {
		String query = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + format;
		database.execSQL(query);
	}

	/**
	 * Sets favourite on every option matching all four values. getOptionsByCriteria lists rows
	 * with '1' as favourites and rows with NULL or empty among the rest.
	 */
	public void favouriteOption(String menu, String submenu1, String submenu2, String text, String favouriteValue) {
		ContentValues values = new ContentValues();
		values.put("favourite", favouriteValue);
		database.update("options", values, "menu = ? AND submenu1 = ? AND submenu2 = ? AND text = ?", new String[] { menu, submenu1, submenu2, text });
	}

	/**
	 * Looks the name up in sqlite_master, which lists tables, indexes and other schema objects by
	 * tbl_name; any matching entry gives true.
	 */
	public boolean tableExists(String tableName) {
		String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		Cursor checkDatabase = database.rawQuery(query, new String[] { tableName });
		if (checkDatabase != null) {
			if (checkDatabase.getCount() > 0) {
				checkDatabase.close();
				return true;
			}
			checkDatabase.close();
		}
		return false;
	}

	/**
	 * Creates the associations table with its columns in the same order as allAssocColumns. The
	 * statement has no IF NOT EXISTS, so it throws when the table is already there; tableExists
	 * can be checked first.
	 */
	public void createAssocTable() {
		String query = "create table associations(_id integer primary key autoincrement, rawid integer, assocDisplayName text, assocTable text, assocColumn text, assocParent text, assocInputPosition text, assocLocked text, assocFromEncounters text, assocFieldType text);";
		database.execSQL(query);
		Log.d(TAG, "Creating associations table");
	}

	/**
	 * Inserts one association row; the generated id is not read back and nothing is returned.
	 */
	public void createAssoc(String rawid, String displayName, String assocTable, String assocColumn, String assocParent, String assocPosition, String assocLocked, String fromEncounters, String fieldType) {
		ContentValues values = new ContentValues();
		values.put("rawid", rawid);
		values.put("assocDisplayName", displayName);
		values.put("assocTable", assocTable);
		values.put("assocColumn", assocColumn);
		values.put("assocParent", assocParent);
		values.put("assocInputPosition", assocPosition);
		values.put("assocLocked", assocLocked);
		values.put("assocFromEncounters", fromEncounters);
		values.put("assocFieldType", fieldType);
		database.insert("associations", null, values);
	}

	/**
	 * True when any association already has this rawid, which populateAssocTable uses to skip rows
	 * it loaded before.
	 */
	public boolean assocExists(String rawid) {
		Cursor cursor = database.query("associations", allAssocColumns, "rawid = ?", new String[] { rawid }, null, null, null);
		cursor.moveToFirst();
		int assocRows = cursor.getCount();
		cursor.close();
		return assocRows > 0;
	}

	/**
	 * Loads every CSV row from the assoc.csv asset, then inserts each data row whose rawid is not
	 * yet stored and whose display name is not blank. Running it again therefore adds only new
	 * rawids.
	 */
	public void populateAssocTable(Context myContext) {
		List<String[]> list = new ArrayList<String[]>();
		try {
			CSVReader reader = new CSVReader(new InputStreamReader(
					myContext.getAssets().open("assoc.csv")));
			String[] nextLine;
			while ((nextLine = reader.readNext()) != null) {
				list.add(nextLine);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
// Logs how many lines were read, the header included.
Log.d(TAG, "Populating associations: found " + String.valueOf(list.size()) + " rows");		
		// Row 0 is the header line
		for (int i = 1; i < list.size(); i++) {
			// Fields 0 to 8 map in order to rawid, display name, table, column, parent, position,
			// locked, from-encounters and field type, so every data row needs at least nine
			// fields.
			if (!assocExists(list.get(i)[0])) {
				// The name is trimmed before the test, so a name made only of spaces counts as
				// blank and the row is left out.
				if (!list.get(i)[1].trim().equals("")) {
					createAssoc(list.get(i)[0], list.get(i)[1], list.get(i)[2], list.get(i)[3], list.get(i)[4], list.get(i)[5], list.get(i)[6], list.get(i)[7], list.get(i)[8]);
Log.d(TAG, "Association created: " + list.get(i)[1]);
				}
			}
		}
	}
	
	/**
	 * Reports whether options exist below a menu path, choosing the deepest level given. A
	 * non-empty submenu2 checks that exact path; otherwise a submenu1 that is neither empty nor
	 * "Primary" checks menu and submenu1; otherwise a non-empty menu checks for any option with a
	 * real submenu1. All three empty gives false.
	 */
	boolean menuChildExists(String menu, String submenu1, String submenu2) {
		boolean exists = false;
		if (!submenu2.equals("")) {
			String args = "";
			args = args + "menu = ? AND ";
			args = args + "submenu1 = ? AND ";
			args = args + "submenu2 = ?";
			Cursor cursor = database.query("options", allOptionsColumns, args, new String[] { menu, submenu1, submenu2 }, null, null, "position ASC, text COLLATE NOCASE ASC");
			// getCount needs no moveToFirst, and the sort order does not affect the count.
			exists = cursor.getCount() > 0;
			cursor.close();
		} else if (!submenu1.equals("") && !submenu1.equals("Primary")) {
			String args = "";
			args = args + "menu = ? AND ";
			args = args + "submenu1 = ?";
			Cursor cursor = database.query("options", allOptionsColumns, args, new String[] { menu, submenu1 }, null, null, "position ASC, text COLLATE NOCASE ASC");
			exists = cursor.getCount() > 0;
			cursor.close();
		} else if (!menu.equals("")) { // Will have caught anything with a submenu1, so need to find out if this is a Primary menu or not
			String args = "";
			args = args + "menu = ? AND ";
			args = args + "submenu1 IS NOT NULL AND ";
			args = args + "submenu1 != '' AND ";
			args = args + "submenu1 != 'Primary'";
			Cursor cursor = database.query("options", allOptionsColumns, args, new String[] { menu }, null, null, "position ASC, text COLLATE NOCASE ASC");
			exists = cursor.getCount() > 0;
			cursor.close();
		}
		return exists;
	}
	
	/**
	 * Averages the ages of up to 30 encounters, those with the highest unix values that have an
	 * age, using integer division. For example, ages 30 and 41 give 71 / 2 = 35, and with no such
	 * rows the result is 0.
	 */
	public int getAverageAge() {
		String query = "SELECT age FROM encounters WHERE age IS NOT NULL AND age !='' ORDER BY unix DESC LIMIT 30";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		int total = 0;
		if (cursor.getCount() > 0) {
			while (!cursor.isAfterLast()) {
				// Each stored age must parse as a whole number, since parseInt throws on anything
				// else.
				total = total + Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
			total = total / cursor.getCount();			
		}
		cursor.close();
		return total;
	}
	
}
