/*
 * Shows an unbounded date picker that opens on today and writes the chosen day into the given
 * TextView as year, two-digit month and two-digit day, then hides the keyboard. onCreateDialog
 * stores the dialog in a field. onDateChanged dismisses that stored dialog, so it needs
 * onCreateDialog to have run first.
 */
package com.briterex.task;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.briterex.Util;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public class LeaveDateDialogUtil extends DialogFragment implements DatePickerDialog.OnDateSetListener,
        DatePicker.OnDateChangedListener {

    TextView txtData;
    DatePickerDialog dialog;
    /**
     * Zero-based month index to two-digit text: index 0 gives "01" and index 11 gives "12".
     */
    String[] months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

    public LeaveDateDialogUtil(View v) {
        // The view must be a TextView; any other view type throws ClassCastException here.
        txtData = (TextView) v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // No minimum or maximum date is set, so any past or future day can be picked.
        dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        String date = "";
        if (day < 10) {
            // Only the day is padded here: day 3 with month index 0 gives "-01-03" after the year.
            date = year + "-" + months[month] + "-0" + day;
        } else {
            date = year + "-" + months[month] + "-" + day;
        }

        txtData.setText(date);
        Util.hideKeyBoard(getActivity());
    }

    @Override
    public void onDateChanged(DatePicker picker, int year, int month, int day) {
        String date = "";
        if (day < 10) {
            date = year + "-" + months[month] + "-0" + day;
        } else {
            date = year + "-" + months[month] + "-" + day;
        }
        txtData.setText(date);
        dialog.dismiss();
        Util.hideKeyBoard(getActivity());
    }
}
