/*
 * Holds encounter records in one SQLite table named encounters, created by onCreate when the
 * database file is first made. addEncounter inserts one row and closes the connection.
 * getAllEncounters returns an open cursor over every row, and getEncountersCount counts the rows
 * by running the same full query. Raising the version makes onUpgrade drop and recreate the table,
 * which loses all stored rows.
 */
package com.evnoria.trac;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHandler extends SQLiteOpenHelper 
{
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "propofolRecords";
 
    // Encounters table name
    private static final String TABLE_ENCOUNTERS = "encounters";
 
    // Encounters Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Changing these column names or adding columns only reaches existing installs through
     * onUpgrade, which runs only when DATABASE_VERSION is raised.
     */
    private static final String KEY_START_UNIX = "unix";
    private static final String KEY_START_DATE = "start_date";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "end_time";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_MRN = "mrn";
    private static final String KEY_DOB = "dob";
    private static final String KEY_AGE = "age";
    private static final String KEY_SEX = "sex";
 
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every field is TEXT, the unix time and age included, so sorting on them compares
        // strings; id is an INTEGER PRIMARY KEY, which SQLite fills with the next rowid when an
        // insert omits it.
        String CREATE_ENCOUNTERS_TABLE = "CREATE TABLE " + TABLE_ENCOUNTERS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," 
                + KEY_START_UNIX + " TEXT," 
        		+ KEY_START_DATE + " TEXT," 
                + KEY_START_TIME + " TEXT,"
                + KEY_END_TIME + " TEXT,"
                + KEY_LOCATION + " TEXT,"
                + KEY_MRN + " TEXT,"
                + KEY_DOB + " TEXT,"
                + KEY_AGE + " TEXT,"
                + KEY_SEX + " TEXT"
                + ");";
        db.execSQL(CREATE_ENCOUNTERS_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENCOUNTERS);
 
        // Create tables again
        onCreate(db);
    }
 
 
	//  Adding new Encounter
    void addEncounter(String unix, String start_date, String start_time, String end_time, String location, String mrn, String dob, String age, String sex) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_START_UNIX, unix); // UNIX
        values.put(KEY_START_DATE, start_date); // Date of data	
        values.put(KEY_START_TIME, start_time); // Time administration began
        values.put(KEY_END_TIME, end_time); // Time administration ended
        values.put(KEY_LOCATION, location); // Location
        values.put(KEY_MRN, mrn); // MRN
        values.put(KEY_DOB, dob); // DOB
        values.put(KEY_AGE, age); // Age
        values.put(KEY_SEX, sex); // Sex
 
        // Inserting Row
        Log.d("trac","Inserting Record");
        // No id is put in values, so SQLite assigns it; e.g. after rows 1 and 2, this row gets id
        // 3.
        db.insert(TABLE_ENCOUNTERS, null, values);
        // A later getWritableDatabase or getReadableDatabase call reopens the connection closed
        // here.
        db.close(); // Closing database connection
    }
 
    // Retrieving all Encounters
    public Cursor getAllEncounters() {
        String selectQuery = "SELECT * FROM " + TABLE_ENCOUNTERS;
        
		SQLiteDatabase db = this.getWritableDatabase();
		// The cursor is returned still open and the database is not closed, so the caller owns the
		// cursor and must close it.
		Cursor cursor = db.rawQuery(selectQuery, null);
        
		return cursor;
    }
 
    // Getting Encounter count
    public int getEncountersCount() {
        String countQuery = "SELECT * FROM " + TABLE_ENCOUNTERS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // getCount runs the full SELECT * over every row just to count them, so its cost grows
        // with the table size.
        int count = cursor.getCount();
        cursor.close();
 
        // return count
        return count;
    }
 
}
