package com.evnoria.trac;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the app database "propofol.db" (the name Settings' reset deletes) and creates its tables.
 * The columns are the ones EncountersDataSource's column arrays and queries name. All are text
 * except the ids and encounters.age, which has INTEGER affinity so that a stored "45" is kept as
 * the number 45 and the reports' "age BETWEEN 16 AND 80" bands compare numbers, not strings.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	static final String DATABASE_NAME = "propofol.db";
	private static final int DATABASE_VERSION = 1;

	private static final String CREATE_ENCOUNTERS = "create table encounters("
			+ "_id integer primary key autoincrement, "
			+ "unix text, "
			+ "start_date text, "
			+ "start_time text, "
			+ "end_time text, "
			+ "location text, "
			+ "mrn text, "
			+ "dob text, "
			+ "age integer, "
			+ "sex text);";

	private static final String CREATE_OPTIONS = "create table options("
			+ "_id integer primary key autoincrement, "
			+ "rawid text, "
			+ "menu text, "
			+ "submenu1 text, "
			+ "submenu2 text, "
			+ "text text, "
			+ "subtitle text, "
			+ "returnvalue text, "
			+ "position text, "
			+ "favourite text);";

	private static final String CREATE_GA = "create table ga("
			+ "_id integer primary key autoincrement, "
			+ "parent text, "
			+ "specialty text, "
			+ "procedure text, "
			+ "priority text, "
			+ "asa text, "
			+ "airway text, "
			+ "supervision text, "
			+ "supervisor text, "
			+ "notes text);";

	private static final String CREATE_PROCEDURES = "create table procedures("
			+ "_id integer primary key autoincrement, "
			+ "parent text, "
			+ "category text, "
			+ "type text, "
			+ "procedure text, "
			+ "uss text, "
			+ "notes text);";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_ENCOUNTERS);
		database.execSQL(CREATE_OPTIONS);
		database.execSQL(CREATE_GA);
		database.execSQL(CREATE_PROCEDURES);
	}

	/**
	 * There has only ever been version 1, so there is nothing to migrate. The tables hold the
	 * user's logbook, so they are never dropped here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("TracDebug", "Database upgrade from version " + oldVersion + " to " + newVersion + ": nothing to do");
	}

}
