package com.evnoria.trac;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the database file "propofol.db" to Trac/propofol_backup.db on external storage, the
 * folder ExportRecords writes to, and copies it back on restore.
 */
public class BackupRestore extends Activity {

	static final String BACKUP_NAME = "propofol_backup.db";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_restore);

		/* Set fonts now */
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
		TextView title = (TextView) findViewById(R.id.pageTitle);
		title.setTypeface(tf2);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	public void goBack(View view) {
		finish();
	}

	private File backupFile() {
		return new File(Environment.getExternalStorageDirectory() + "/Trac", BACKUP_NAME);
	}

	public void backup(View view) {
		File folder = new File(Environment.getExternalStorageDirectory() + "/Trac");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		checkpoint();
		try {
			copyFile(new FileInputStream(getDatabasePath(MySQLiteHelper.DATABASE_NAME)), backupFile());
			Toast.makeText(getApplicationContext(), "Backup saved to Trac/" + BACKUP_NAME, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Backup failed", Toast.LENGTH_SHORT).show();
		}
	}

	public void restore(View view) {
		if (!backupFile().exists()) {
			Toast.makeText(getApplicationContext(), "No backup found in Trac/" + BACKUP_NAME, Toast.LENGTH_LONG).show();
			return;
		}
		// Empties any write-ahead log first, so that no old changes are laid over the restored
		// file the next time it is opened.
		checkpoint();
		try {
			copyFile(new FileInputStream(backupFile()), getDatabasePath(MySQLiteHelper.DATABASE_NAME));
			Toast.makeText(getApplicationContext(), "Backup restored", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Restore failed", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes everything in the database's write-ahead log (if it uses one) into the database file
	 * and empties the log, so the file alone holds every record.
	 */
	private void checkpoint() {
		MySQLiteHelper helper = new MySQLiteHelper(this);
		// The pragma runs when the cursor is first moved.
		Cursor cursor = helper.getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null);
		cursor.moveToFirst();
		cursor.close();
		helper.close();
	}

	/**
	 * Copies everything in to the file, then closes both. DriveGetFile saves picked files with it.
	 */
	static void copyFile(InputStream in, File to) throws IOException {
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

}
