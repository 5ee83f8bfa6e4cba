/*
 * Stand-in for betterpickers' DatePickerDialogFragment (com.doomonafireball.betterpickers 1.5.4,
 * which cannot be had here). Trac's own code, written from how AddRecord uses it: the dialog
 * DatePickerBuilder shows, the platform's android.app.DatePickerDialog inside a support-v4
 * DialogFragment. When the user sets a date it calls onDialogDateSet on the showing activity
 * (if it is a DatePickerDialogHandler) with the month 0-based (January = 0), as AddRecord's
 * onDialogDateSet expects.
 */
package com.doomonafireball.betterpickers.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

    /** Receives the date the user set; monthOfYear is 0-based. */
    public interface DatePickerDialogHandler {
        void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String ARG_REFERENCE = "reference";
    private static final String ARG_STYLE = "styleResId";

    /** Public and empty so the fragment manager can re-create the dialog. */
    public DatePickerDialogFragment() {
    }

    static DatePickerDialogFragment newInstance(int reference, int styleResId) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REFERENCE, reference);
        args.putInt(ARG_STYLE, styleResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final int reference = args.getInt(ARG_REFERENCE);
        int styleResId = args.getInt(ARG_STYLE);
        Calendar today = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener onSet = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (getActivity() instanceof DatePickerDialogHandler) {
                    ((DatePickerDialogHandler) getActivity())
                            .onDialogDateSet(reference, year, monthOfYear, dayOfMonth);
                }
            }
        };
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        if (styleResId != 0) {
            return new DatePickerDialog(getActivity(), styleResId, onSet, year, month, day);
        }
        return new DatePickerDialog(getActivity(), onSet, year, month, day);
    }
}
