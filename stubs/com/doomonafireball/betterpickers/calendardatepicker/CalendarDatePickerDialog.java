/*
 * Stand-in for betterpickers' CalendarDatePickerDialog (com.doomonafireball.betterpickers 1.5.4,
 * which cannot be had here). Trac's own code, written from how AddRecord calls it: the
 * platform's android.app.DatePickerDialog shown inside a support-v4 DialogFragment. When the
 * user sets a date, the listener is called with the month 0-based (January = 0), as AddRecord's
 * onDateSet expects.
 */
package com.doomonafireball.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

public class CalendarDatePickerDialog extends DialogFragment {

    /** Called when the user sets a date; monthOfYear is 0-based. */
    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "month";
    private static final String ARG_DAY = "day";

    private OnDateSetListener listener;

    /** Public and empty so the fragment manager can re-create the dialog. */
    public CalendarDatePickerDialog() {
    }

    /** A dialog opening on year / monthOfYear (0-based) / dayOfMonth. */
    public static CalendarDatePickerDialog newInstance(OnDateSetListener listener, int year,
            int monthOfYear, int dayOfMonth) {
        CalendarDatePickerDialog dialog = new CalendarDatePickerDialog();
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, monthOfYear);
        args.putInt(ARG_DAY, dayOfMonth);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                OnDateSetListener target = listener;
                // After the activity is re-created the listener given to newInstance is gone;
                // the activity that shows the dialog is then the listener.
                if (target == null && getActivity() instanceof OnDateSetListener) {
                    target = (OnDateSetListener) getActivity();
                }
                if (target != null) {
                    target.onDateSet(CalendarDatePickerDialog.this, year, monthOfYear, dayOfMonth);
                }
            }
        }, args.getInt(ARG_YEAR), args.getInt(ARG_MONTH), args.getInt(ARG_DAY));
    }
}
