package com.evnoria.trac;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a date picker opened at the "day", "month" and "year" arguments. The month is zero-based
 * (0 is January), as Calendar.MONTH and DatePickerDialog use it. The chosen date goes to the
 * hosting activity, which must implement DatePickerDialog.OnDateSetListener.
 */
public class DatePickerFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		int day = args.getInt("day");
		int month = args.getInt("month");
		int year = args.getInt("year");
		return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
	}

}
