/*
 * Stand-in for the Dropbox Chooser SDK's DbxChooser (com.dropbox.chooser.android, which cannot be
 * had here). Trac's own code, written from how ImportRCOA2 calls it: launch() lets the user pick
 * a file through the system's document picker (Intent.ACTION_GET_CONTENT, any type, openable
 * only), and Result reads what the picker returns: the picked document's content Uri as the
 * link (readable with ContentResolver.openInputStream, as ImportRCOA2 reads it) and its display
 * name (falling back to the Uri's last path segment). The app key is kept but not used.
 */
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

public class DbxChooser {

    private static final String TAG = "DbxChooser";

    /** What the chooser hands back; FILE_CONTENT is a link whose content can be read. */
    public enum ResultType {
        FILE_CONTENT
    }

    /**
     * The application context of the last launch, so that Result (built from the returned
     * Intent alone) can ask the content resolver for the picked file's display name.
     */
    private static volatile Context appContext;

    private final String appKey;
    private ResultType resultType = ResultType.FILE_CONTENT;

    public DbxChooser(String appKey) {
        this.appKey = appKey;
    }

    /** Sets the result type and returns this chooser, for launch(). */
    public DbxChooser forResultType(ResultType resultType) {
        if (resultType != null) {
            this.resultType = resultType;
        }
        return this;
    }

    /**
     * Opens the system document picker; its result arrives in the activity's
     * onActivityResult with requestCode, RESULT_OK when a file was picked.
     */
    public void launch(Activity activity, int requestCode) {
        appContext = activity.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Log.d(TAG, "launch: " + resultType + " for request " + requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The file the user picked, read from the Intent returned to onActivityResult. */
    public static class Result {

        private final Uri link;
        private final String name;

        public Result(Intent data) {
            link = data == null ? null : data.getData();
            name = nameOf(link);
        }

        /** The picked file's name, e.g. "logbook.csv"; "" if none is known. */
        public String getName() {
            return name;
        }

        /** The picked file's content Uri; null if the picker returned none. */
        public Uri getLink() {
            return link;
        }

        private static String nameOf(Uri uri) {
            if (uri == null) {
                return "";
            }
            String displayName = null;
            Context context = appContext;
            if (context != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri,
                            new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (column >= 0) {
                            displayName = cursor.getString(column);
                        }
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, "could not read the display name of " + uri, e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (displayName == null || displayName.isEmpty()) {
                displayName = uri.getLastPathSegment();
            }
            return displayName == null ? "" : displayName;
        }
    }
}
