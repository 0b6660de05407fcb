/*
 * Form for a daily schedule entry: dates and times come from pickers, and client, project and work
 * type from autocomplete boxes filled from the database. Picking a client refills the project
 * suggestions. Submit runs validate, which resolves the ids from the boxes' text and checks every
 * field, and then datecheck for the order of the dates and times. It then stores the entry locally
 * under tsid and, when online, starts PostDailySchedule. The upload result comes back through
 * onEvent, which hides the loader and, on success, clears the form.
 */
package com.briterex.myapplication;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.net.timesheetapp.R;
import com.briterex.Util;
import com.briterex.task.PostDailySchedule;

import java.text.ParseException;
import java.time.LocalTime;

public class DailyScheduleActivity extends BaseActivity {

    private EditText fromtime, fromdate, todate, totime, title, descp;
    private AutoCompleteTextView tsclient, tsproject, tswork;
    /**
     * Shared cursor reused for the client, work type and project queries; each new query replaces
     * the previous reference.
     */
    private Cursor res;
    /**
     * Ids kept as strings, where "" means nothing is chosen.
     */
    private String clientstr, projectstr, worktypestr;
    private Button tssubmit;


    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.daily_schedule_activity);
        init();
        initheader("Daily Schedule");
        initlisteners();
        initloader();

    }

    @SuppressLint("NewApi")
    private boolean datecheck() {

        if (!todate.getText().toString().isEmpty() && todate.isEnabled()) {
            try {


                if (Util.getDateFromString(fromdate.getText().toString()).after(Util.getDateFromString(todate.getText().toString()))) {
                    Toast.makeText(this, "From Date should be before To Date", Toast.LENGTH_LONG).show();
                    return false;
                } else if (fromdate.getText().toString().equals(todate.getText().toString())) {

                    LocalTime fromtimelt = LocalTime.parse(fromtime.getText().toString());
                    LocalTime totimelt = LocalTime.parse(totime.getText().toString());

                    if (totimelt.isAfter(fromtimelt)) {
                        return true;
                    } else {
                        Toast.makeText(this, "From Time should be before To Time", Toast.LENGTH_LONG).show();
                        return false;
                    }


                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }

        }

        return true;
    }

    private void initlisteners() {

        fromtime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {


                // Only gaining focus opens the picker, and the old value is cleared first so a
                // cancelled pick leaves the field empty.
                if (b) {
                    fromtime.setText("");
                    showtimepicker(fromtime, DailyScheduleActivity.this);
                }
            }

        });


        // A click handler is also needed because tapping a field that already has focus raises no
        // new focus event.
        fromtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromtime.setText("");
                showtimepicker(fromtime, DailyScheduleActivity.this);
            }
        });

        totime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {


                if (b) {
                    totime.setText("");
                    showtimepicker(totime, DailyScheduleActivity.this);
                }
            }

        });


        totime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                totime.setText("");
                showtimepicker(totime, DailyScheduleActivity.this);
            }
        });


        fromdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {


                if (b) {
                    fromdate.setText("");
                    // The tapped view and a title are handed to Util.showFutureDatePicker.
                    Util.showFutureDatePicker(getFragmentManager(), view, "From Date");
                }
            }

        });


        fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromdate.setText("");
                Util.showFutureDatePicker(getFragmentManager(), view, "From Date");


            }
        });

        todate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if (b) {
                    todate.setText("");

                    Util.showFutureDatePicker(getFragmentManager(), view, "To Date");

                }
            }

        });


        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                todate.setText("");
                Util.showFutureDatePicker(getFragmentManager(), view, "To Date");
            }
        });


        tsclient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                //getting project id
                Log.d("Scheduleactivity", "onItemClick: clientname = " + tsclient.getAdapter().getItem(position).toString());

                clientstr = databaseConnection.getclientid(tsclient.getAdapter().getItem(position).toString());
                // A new client needs its own project.
                tsproject.setText("");
                projectstr = "";

                // Project suggestions are replaced only when the new client has projects;
                // otherwise the box keeps the previous suggestions.
                res = databaseConnection.getproject(clientstr);

                if (res != null && res.getCount() > 0) {
                    setAutoCompleteData(tsproject, res, 0, 1, getApplicationContext());

                }
                Util.hideKeyBoard(DailyScheduleActivity.this);
            }
        });

        tsproject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("Mainactivity", "onItemClick: projectname = " + tsproject.getAdapter().getItem(position).toString());

                // A picked suggestion sets projectstr at once; validate() looks it up again from the
                // text.
                projectstr = databaseConnection.getprojectid(tsproject.getAdapter().getItem(position).toString());


                Util.hideKeyBoard(DailyScheduleActivity.this);

            }
        });

        tswork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("Mainactivity", "onItemClick: workname = " + tswork.getAdapter().getItem(position).toString());
                // A picked work type sets worktypestr at once; validate resolves it again from the
                // box text on submit.
                worktypestr = databaseConnection.getworkid(tswork.getAdapter().getItem(position).toString());

                Util.hideKeyBoard(DailyScheduleActivity.this);


            }
        });

        tssubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (validate()) {


                    if (datecheck()) {

                        // The same tsid, made of userid followed by the current date and time,
                        // goes to both the local insert and the upload, so both records share one
                        // key.
                        String tsid = userid + Util.getTodayDateTime();
                        // The entry is saved locally before the network check, so it is stored
                        // even when offline; only the upload is skipped then.
                        databaseConnection.insertpostds(userid, fromdate.getText().toString(), todate.getText().toString(), fromtime.getText().toString(), totime.getText().toString(), clientstr, projectstr, worktypestr, title.getText().toString(), descp.getText().toString(), tsid);
                        Toast.makeText(DailyScheduleActivity.this, "Data Submitted Successfully...", Toast.LENGTH_SHORT).show();
                        if (isNetworkAvailable()) {
                            // The loader is shown only when the upload starts; onEvent hides it
                            // for both results.
                            showloader();
                            new PostDailySchedule(getApplicationContext(), fromdate.getText().toString(), todate.getText().toString(), fromtime.getText().toString(), totime.getText().toString(), clientstr, projectstr, worktypestr, title.getText().toString(), descp.getText().toString(), userid, tsid).execute();
                        } else {

                            Toast.makeText(DailyScheduleActivity.this, "You are Offline", Toast.LENGTH_SHORT).show();


                        }


                    }


                }
            }
        });

        tsclient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the box opens the full suggestion list without typing anything.
                tsclient.showDropDown();
            }
        });

        tswork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tswork.showDropDown();

            }
        });

        tsproject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tsproject.showDropDown();
            }
        });
    }

    /**
     * Clears only the visible fields; the id strings keep their values until validate recomputes
     * them on the next submit.
     */
    private void reset() {


        fromdate.setText("");
        fromtime.setText("");
        todate.setText("");
        totime.setText("");
        tsclient.setText("");
        tsproject.setText("");
        tswork.setText("");
        title.setText("");
        descp.setText("");

    }

    @SuppressLint("NewApi")
    private boolean validate() {
        // The ids are looked up from the shown text, so typed names count and stale ids don't.
        clientstr = databaseConnection.getclientid(tsclient.getText().toString());
        projectstr = databaseConnection.getprojectid(tsproject.getText().toString());
        worktypestr = databaseConnection.getworkid(tswork.getText().toString());
        if (fromdate.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(this, "Please select From Date", Toast.LENGTH_SHORT).show();

            return false;
        } else if (fromtime.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(this, "Please select From Time", Toast.LENGTH_SHORT).show();

            return false;
        } else if (todate.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(this, "Please select To Date", Toast.LENGTH_SHORT).show();

            return false;

        } else if (totime.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(this, "Please select To Time", Toast.LENGTH_SHORT).show();

            return false;
        } else if (clientstr.equals("")) {
            Toast.makeText(this, "Please select Client", Toast.LENGTH_SHORT).show();

            return false;
        } else if (projectstr.equals("")) {
            Toast.makeText(this, "Please select Project", Toast.LENGTH_SHORT).show();

            return false;
        } else if (worktypestr.equals("")) {
            Toast.makeText(this, "Please select Work type", Toast.LENGTH_SHORT).show();

            return false;
        } else if (title.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter Title", Toast.LENGTH_SHORT).show();

            return false;
        } else if (descp.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter Description", Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;

    }

    private void init() {
        fromtime = (EditText) findViewById(R.id.fromtime);
        fromdate = (EditText) findViewById(R.id.fromdate);
        todate = findViewById(R.id.todate);
        totime = findViewById(R.id.totime);
        tsclient = findViewById(R.id.client);
        tsproject = findViewById(R.id.project);
        tswork = findViewById(R.id.work);
        tssubmit = findViewById(R.id.submit);
        title = findViewById(R.id.title);
        descp = findViewById(R.id.ddesc);
        // worktypestr and projectstr start as "". clientstr stays null until a client is picked
        // or validate() looks it up.
        worktypestr = "";
        projectstr = "";


        // Client and work type suggestions load once here; project suggestions wait until a client
        // is picked.
        res =  databaseConnection.getclient();

        if (res != null && res.getCount() > 0) {
            setAutoCompleteData(tsclient, res, 0, 1, getApplicationContext());

        }


        res = databaseConnection.getworktype();

        if (res != null && res.getCount() > 0) {
            setAutoCompleteData(tswork, res, 0, 1, getApplicationContext());

        }



    }

    @Override
    public void onEvent(String event) {
        super.onEvent(event);
        if (event.equalsIgnoreCase("dailyschedule")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    Log.d("dailyschedule", "onEvent: success!@!@");
                    Toast.makeText(DailyScheduleActivity.this, "Data Uploaded successfully", Toast.LENGTH_SHORT).show();

                    // reset runs only after a successful upload, so the form clears then.
                    reset();


                }
            });

        }
        // On failure the loader is hidden but the entered values stay in the form.
        if (event.equalsIgnoreCase("dailyschedulenot")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    Log.d("dailyschedule", "onEvent: error!@!@");
                    Toast.makeText(DailyScheduleActivity.this, "Data not Uploaded", Toast.LENGTH_SHORT).show();

                }
            });


        }
    }

}
