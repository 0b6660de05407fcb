package com.briterex.task;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

/**
 * The leave picker with no date after today: for the time sheet date, the report ranges and the
 * case date.
 */
@SuppressLint("ValidFragment")
public class DateDialogUtil extends LeaveDateDialogUtil {

    public DateDialogUtil(View v) {
        super(v);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog created = super.onCreateDialog(savedInstanceState);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return created;
    }
}
