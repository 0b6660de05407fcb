/*
 * Collects one leave request (start date, number of days, leave type and an optional title and
 * description) and checks it with validate. It records the request locally through
 * databaseConnection.insertpostl and, when a network is available, uploads it with PostLeave while
 * the loader shows. onEvent reacts to the event names "leave" and "leavenot": it hides the loader,
 * shows a toast and, on success, clears the form with reset. init must run first, because the
 * listener, validate and reset all read the views and arrays it fills.
 */
package com.briterex.myapplication;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.net.timesheetapp.R;
import com.briterex.Util;
import com.briterex.task.PostLeave;

public class LeaveScheduleActivity extends BaseActivity {

    private EditText datepick, description, title, days;
    private Button submit;
    private Spinner leavetype;
    private String[] leave, leavetypearr;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.leave_schedule_activity);
        init();
        initheader("Leave Schedule");
        initloader();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    // The same id, the user id followed by the current date-time text, goes to
                    // both the local insert and PostLeave, so the stored row and the upload share
                    // one key.
                    String lid = userid + Util.getTodayDateTime();
                    // The local row stores "-" for a blank title or description, while the upload
                    // below receives the text exactly as typed, blank included.
                    String title1 = "-", description1 = "-";
                    if (!title.getText().toString().equalsIgnoreCase(""))
                        title1 = title.getText().toString();
                    if (!description.getText().toString().equalsIgnoreCase(""))
                        description1 = description.getText().toString();
                    // The insert happens before the network check, so the request is recorded even
                    // when offline; in that case no loader or message appears.
                    databaseConnection.insertpostl(userid, datepick.getText().toString(), days.getText().toString(), leavetypearr[leavetype.getSelectedItemPosition()], title1, description1, lid);
                    if (isNetworkAvailable()) {
                        showloader();
                        new PostLeave(datepick.getText().toString(), days.getText().toString(), leavetypearr[leavetype.getSelectedItemPosition()],
                                title.getText().toString(), description.getText().toString(), userid, lid, getApplicationContext()).execute();
                    }
                }
            }
        });
    }

    @Override
    public void onEvent(String e) {
        super.onEvent(e);
        // Both branches post to the UI thread so the loader, the toast and the form are touched
        // there whatever thread delivers the event.
        if (e.equalsIgnoreCase("leave")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    Log.d("leaveschedule", "onEvent: success!@!@");
                    Toast.makeText(LeaveScheduleActivity.this, "Data Uploaded successfully", Toast.LENGTH_SHORT).show();
                    reset();
                }
            });
        }
        if (e.equalsIgnoreCase("leavenot")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    Log.d("leaveschedule", "onEvent: error!@!@");
                    Toast.makeText(LeaveScheduleActivity.this, "Data not Uploaded", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private boolean validate() {
        // The days text is compared as a string, not as a number: exactly "0" or empty is
        // rejected. Only the first failing check shows its message.
        if (days.getText().toString().equalsIgnoreCase("0") || days.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter valid days for leave...", Toast.LENGTH_SHORT).show();
            return false;
        } else if (leavetypearr[leavetype.getSelectedItemPosition()].equalsIgnoreCase("")) {
            Toast.makeText(this, "Select a valid Leave type...", Toast.LENGTH_SHORT).show();
            return false;
        } else if (datepick.getText().toString().isEmpty()) {
            Toast.makeText(this, "Select a valid Date...", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void init() {
        leavetype = findViewById(R.id.leavetyp);
        datepick = findViewById(R.id.date);
        days = findViewById(R.id.days);
        title = findViewById(R.id.title);
        description = findViewById(R.id.ddesc);
        submit = findViewById(R.id.submit);
        datepick.setText(Util.getTodayDate());
        // The two arrays are parallel: the spinner shows leave[i] and the upload sends
        // leavetypearr[i], so "Casual Leave" at index 2 sends "1". Adding a type means growing
        // both arrays and keeping their indexes aligned.
        leave = new String[5];
        leavetypearr = new String[5];
        leave[0] = "-Select Leave Type-";
        leave[1] = "Sick Leave";
        leave[2] = "Casual Leave";
        leave[3] = "Earned Leave";
        leave[4] = "Maternity Leave";
        leavetypearr[0] = "";
        leavetypearr[1] = "0";
        leavetypearr[2] = "1";
        leavetypearr[3] = "2";
        leavetypearr[4] = "3";

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, leave);
        leavetype.setAdapter(adapter);
        datepick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is emptied before the picker opens; if no date is put back, validate
                // rejects the empty date.
                datepick.setText("");
                Util.showFutureDatePicker(getFragmentManager(), view,"From Date");
            }
        });
        // The first tap on the field gives it focus and opens the picker here, while later taps on
        // the already focused field go through the click listener above.
        datepick.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    datepick.setText("");
                    Util.showFutureDatePicker(getFragmentManager(), v,"From Date");
                }
            }
        });
        days.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Clearing on focus saves the user from deleting the "0" that reset puts in.
                    days.setText("");
                }
            }
        });
        reset();
    }

    /**
     * Used both at start-up and after a successful upload; the leave type returns to the
     * placeholder, the date to today and the days to "0", which validate rejects until the user
     * changes them.
     */
    private void reset() {
        leavetype.setSelection(0);
        datepick.setText(Util.getTodayDate());
        days.setText("0");
        title.setText("");
        description.setText("");
    }
}
