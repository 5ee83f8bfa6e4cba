/*
 * Stand-in for betterpickers' DatePickerBuilder (com.doomonafireball.betterpickers 1.5.4, which
 * cannot be had here). Trac's own code, written from how AddRecord calls it: collects the
 * fragment manager, dialog style and the date to open on, and show() puts up a
 * DatePickerDialogFragment, which hands the date to the showing activity's
 * DatePickerDialogFragment.DatePickerDialogHandler.
 */
package com.doomonafireball.betterpickers.datepicker;

import android.support.v4.app.FragmentManager;

public class DatePickerBuilder {

    private static final String FRAGMENT_TAG = "date_picker_builder_dialog";
    /** The reference passed to the handler; the app sets none of its own. */
    private static final int NO_REFERENCE = -1;

    private FragmentManager manager;
    private int styleResId;
    private int year = -1;
    private int monthOfYear = -1;
    private int dayOfMonth = -1;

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

    /** The year the dialog opens on. */
    public DatePickerBuilder setYear(int year) {
        this.year = year;
        return this;
    }

    /** The month the dialog opens on, 0-based (January = 0). */
    public DatePickerBuilder setMonthOfYear(int monthOfYear) {
        this.monthOfYear = monthOfYear;
        return this;
    }

    /** The day of the month the dialog opens on. */
    public DatePickerBuilder setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
        return this;
    }

    /** Shows the date dialog, opening on the date set (today for any part not set). */
    public void show() {
        DatePickerDialogFragment.newInstance(NO_REFERENCE, styleResId, year, monthOfYear, dayOfMonth).show(manager, FRAGMENT_TAG);
    }
}
