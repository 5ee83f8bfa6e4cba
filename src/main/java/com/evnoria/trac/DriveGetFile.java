package com.evnoria.trac;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Lets the user pick a file through the system document picker (which offers Google Drive and
 * any other installed provider) and saves a copy of it at the top of external storage, where
 * ImportRCOA2's phone import starts browsing. No layout: the picker is the only screen.
 */
public class DriveGetFile extends Activity {

	static final String TAG = "TracDebug";
	static final int PICK_FILE_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a rotation the picker is already open, so it is not opened a second time.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, PICK_FILE_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_FILE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			String name = displayName(uri);
			File outputFile = new File(Environment.getExternalStorageDirectory(), name);
			try {
				BackupRestore.copyFile(getContentResolver().openInputStream(uri), outputFile);
				Toast.makeText(getApplicationContext(), name + " saved, choose it from Phone", Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Could not save " + name, Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * The provider's display name for the file, else the end of its uri's last segment, else
	 * "TracImport.csv".
	 */
	private String displayName(Uri uri) {
		String name = null;
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (index >= 0) {
					name = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// Some providers cannot be queried; the uri itself still gives a name.
			Log.d(TAG, "No display name for " + uri);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (name == null || name.trim().equals("")) {
			// A document uri's last segment can read "primary:Download/log.csv": keep "log.csv".
			name = uri.getLastPathSegment();
			if (name != null) {
				name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(':')) + 1);
			}
		}
		if (name == null || name.trim().equals("")) {
			name = "TracImport.csv";
		}
		return name.trim();
	}

}
