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
    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "monthOfYear";
    private static final String ARG_DAY = "dayOfMonth";

    /** Public and empty so the fragment manager can re-create the dialog. */
    public DatePickerDialogFragment() {
    }

    /** Opens on year / monthOfYear (0-based) / dayOfMonth; a part below 0 is today's. */
    static DatePickerDialogFragment newInstance(int reference, int styleResId, int year,
            int monthOfYear, int dayOfMonth) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REFERENCE, reference);
        args.putInt(ARG_STYLE, styleResId);
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, monthOfYear);
        args.putInt(ARG_DAY, dayOfMonth);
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
        int year = args.getInt(ARG_YEAR, -1) >= 0 ? args.getInt(ARG_YEAR) : today.get(Calendar.YEAR);
        int month = args.getInt(ARG_MONTH, -1) >= 0 ? args.getInt(ARG_MONTH) : today.get(Calendar.MONTH);
        int day = args.getInt(ARG_DAY, -1) >= 0 ? args.getInt(ARG_DAY) : today.get(Calendar.DAY_OF_MONTH);
        if (styleResId != 0) {
            return new DatePickerDialog(getActivity(), styleResId, onSet, year, month, day);
        }
        return new DatePickerDialog(getActivity(), onSet, year, month, day);
    }
}
