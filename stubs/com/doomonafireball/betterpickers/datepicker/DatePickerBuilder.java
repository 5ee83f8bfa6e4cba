/*
 * Stand-in for betterpickers' DatePickerBuilder (com.doomonafireball.betterpickers 1.5.4, which
 * cannot be had here). Trac's own code, written from how AddRecord calls it: collects the
 * fragment manager and dialog style, and show() puts up a DatePickerDialogFragment, which hands
 * the date to the showing activity's DatePickerDialogFragment.DatePickerDialogHandler.
 */
package com.doomonafireball.betterpickers.datepicker;

import android.support.v4.app.FragmentManager;
import android.util.Log;

public class DatePickerBuilder {

    private static final String TAG = "DatePickerBuilder";
    private static final String FRAGMENT_TAG = "date_picker_builder_dialog";
    /** The reference passed to the handler; the app sets none of its own. */
    private static final int NO_REFERENCE = -1;

    private FragmentManager manager;
    private int styleResId;

    public DatePickerBuilder() {
    }

    /** The fragment manager the dialog is shown with. */
    public DatePickerBuilder setFragmentManager(FragmentManager manager) {
        this.manager = manager;
        return this;
    }

    /** The theme the date dialog is drawn with (0 keeps the activity's). */
    public DatePickerBuilder setStyleResId(int styleResId) {
        this.styleResId = styleResId;
        return this;
    }

    /** Shows the date dialog, opening on today's date. */
    public void show() {
        if (manager == null) {
            Log.e(TAG, "setFragmentManager must be called before show()");
            return;
        }
        DatePickerDialogFragment.newInstance(NO_REFERENCE, styleResId).show(manager, FRAGMENT_TAG);
    }
}
