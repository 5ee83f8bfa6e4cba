/*
 * Stand-in for betterpickers' RadialTimePickerDialog (com.doomonafireball.betterpickers 1.5.4,
 * which cannot be had here). Trac's own code, written from how AddRecord calls it: the
 * platform's android.app.TimePickerDialog shown inside a support-v4 DialogFragment. When the
 * user sets a time, the listener gets hourOfDay 0-23 whichever display mode was used.
 */
package com.doomonafireball.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

public class RadialTimePickerDialog extends DialogFragment {

    /** Called when the user sets a time; hourOfDay is 0-23. */
    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute);
    }

    private static final String ARG_HOUR = "hourOfDay";
    private static final String ARG_MINUTE = "minute";
    private static final String ARG_24_HOUR = "is24HourMode";

    private OnTimeSetListener listener;

    /** Public and empty so the fragment manager can re-create the dialog. */
    public RadialTimePickerDialog() {
    }

    /** A dialog opening on hourOfDay:minute, in 24-hour mode when is24HourMode is true. */
    public static RadialTimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay,
            int minute, boolean is24HourMode) {
        RadialTimePickerDialog dialog = new RadialTimePickerDialog();
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putInt(ARG_HOUR, hourOfDay);
        args.putInt(ARG_MINUTE, minute);
        args.putBoolean(ARG_24_HOUR, is24HourMode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                OnTimeSetListener target = listener;
                // After the activity is re-created the listener given to newInstance is gone;
                // the activity that shows the dialog is then the listener.
                if (target == null && getActivity() instanceof OnTimeSetListener) {
                    target = (OnTimeSetListener) getActivity();
                }
                if (target != null) {
                    target.onTimeSet(RadialTimePickerDialog.this, hourOfDay, minute);
                }
            }
        }, args.getInt(ARG_HOUR), args.getInt(ARG_MINUTE), args.getBoolean(ARG_24_HOUR));
    }
}
