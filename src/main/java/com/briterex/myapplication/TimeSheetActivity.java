/*
 * Lets the user enter a time sheet entry: a client and a project picked from local database
 * lookups, a date, a short and a detailed description, hours and minutes, and optional speech
 * input for the short description. Picking a client loads its projects, and picking a project
 * takes that project's first task id. On submit the form is read into string fields and checked by
 * validate; after the user confirms the date, the entry is saved locally through insertpostts and,
 * when online, posted by PostTimesheetData while a loader is shown. The outcome comes back through
 * onEvent as "timesheet" or "timesheetnot", and success clears the form through reset.
 */
package com.briterex.myapplication;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.net.timesheetapp.R;
import com.briterex.Util;
import com.briterex.task.PostTimesheetData;

import java.util.ArrayList;
import java.util.Locale;

public class TimeSheetActivity extends BaseActivity {
    private EditText tsdate;
    private AutoCompleteTextView tsclient;
    private AutoCompleteTextView tsproject, tstask, tswork;
    private EditText tsdesc;
    private EditText tsdetdesc;
    private EditText tsHH, tsMM;
    private Button tssubmit;
    /**
     * Cursor shared by the client, project and task lookups; each lookup replaces it.
     */
    private Cursor res;
    private final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * client, projectstr and taskstr hold database ids set by item picks; the other strings are
     * read from the fields at submit.
     */
    private String client, taskstr, worktypestr, projectstr, descstr, ddescstr, date, timestr, id;
    private String TAG = "Mainactivity";
    private int hh, mm;
    private String tsTaskStr;


    /**
     * Both branches go through runOnUiThread so the loader and toast are touched on the main
     * thread; tags other than these two are ignored here.
     */
    public void onEvent(String responseRes) {
        super.onEvent(responseRes);
        if (responseRes.equalsIgnoreCase("timesheet")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    Log.d("timesheet", "onEvent: success!@!@");
                    Toast.makeText(TimeSheetActivity.this, "Data Uploaded successfully", Toast.LENGTH_SHORT).show();
                    reset();
                }

            });
        }

        // On failure the form keeps its contents for another try, and the row already saved
        // locally stays.
        if (responseRes.equalsIgnoreCase("timesheetnot")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    Log.d("timesheet", "onEvent: error!@!@");
                    Toast.makeText(TimeSheetActivity.this, "Data not Uploaded", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.activity_timesheet);
        initloader();
        init();
        // Click and focus both clear the field and open the picker, so the date is replaced
        // through the picker rather than typed.
        tsdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tsdate.setText("");
                Util.showDatePicker(getFragmentManager(), v, "Date");
            }
        });
        tsdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tsdate.setText("");
                    Util.showDatePicker(getFragmentManager(), v, "Date ");
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast is shown. Task and work
     * type are not checked here.
     */
    private Boolean validate() {
        Boolean status = true;
        // client and projectstr change only through item picks, so a name typed without choosing
        // from the list still fails here.
        if (client.equals("")) {
            status = false;
            Toast.makeText(TimeSheetActivity.this, "Please select Client...", Toast.LENGTH_SHORT).show();
        } else if (projectstr.equalsIgnoreCase("")) {
            status = false;
            Toast.makeText(TimeSheetActivity.this, "Please select Project...", Toast.LENGTH_SHORT).show();
        } else if (date.equals("")) {
            status = false;
            Toast.makeText(TimeSheetActivity.this, "Please select Date...", Toast.LENGTH_SHORT).show();
        } else if (descstr.equals("")) {
            status = false;
            Toast.makeText(TimeSheetActivity.this, "Description can't be empty...", Toast.LENGTH_SHORT).show();
        } else if (ddescstr.equals("")) {
            status = false;
            Toast.makeText(TimeSheetActivity.this, "Detail Description can't be empty...", Toast.LENGTH_SHORT).show();
        } else if (tsHH.getText().toString().equals("") && tsMM.getText().toString().equals("")) {
            status = false;
            Toast.makeText(TimeSheetActivity.this, "Enter duration of work", Toast.LENGTH_SHORT).show();
        }
        return status;
    }

    private void init() {
        tsdate = (EditText) findViewById(R.id.tsdate);
        tsclient = (AutoCompleteTextView) findViewById(R.id.tsclient);
        Log.d(TAG, "init: userid = " + BaseActivity.userid);
        tsproject = (AutoCompleteTextView) findViewById(R.id.tsproject);
        tstask = (AutoCompleteTextView) findViewById(R.id.tstask);
        tswork = (AutoCompleteTextView) findViewById(R.id.tswork);
        tsdesc = (EditText) findViewById(R.id.tsdesc);
        tsdetdesc = (EditText) findViewById(R.id.tsdetdesc);
        tsHH = (EditText) findViewById(R.id.tsHH);
        tsMM = (EditText) findViewById(R.id.tsMM);
        tssubmit = (Button) findViewById(R.id.tssubmit);
        findViewById(R.id.tsspeak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });
        // The task box is disabled because taskstr is filled from the project pick.
        tstask.setEnabled(false);
        tstask.setClickable(false);
        initheader("Time Sheet Entry");
        // Values above 59 are rejected while typing: entering 75 shows a toast and clears the box,
        // since whole hours go in the hours box.
        tsMM.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equalsIgnoreCase("")) {
                    mm = Integer.parseInt(s.toString());
                    if (mm > 59) {
                        Toast.makeText(TimeSheetActivity.this, "Minutes limit exceeded...", Toast.LENGTH_SHORT).show();
                        tsMM.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The date starts as today; the date string is read from this field at submit.
        tsdate.setText(Util.getTodayDate());
        tsdesc.setImeOptions(EditorInfo.IME_ACTION_DONE);
        tsdetdesc.setImeOptions(EditorInfo.IME_ACTION_DONE);
        taskstr = "";
        ddescstr = "";
        // Work type is fixed to "TBA", and its box shows the same value and is disabled.
        worktypestr = "TBA";
        projectstr = "";
        descstr = "";
        date = "";
        client = "";
        timestr = "";

        // The client list is filled only when the cursor has rows; columns 0 and 1 go to
        // setAutoCompleteData.
        res = databaseConnection.getclient();
        if (res != null) {
            if (res.getCount() > 0) {
                setAutoCompleteData(tsclient, res, 0, 1, getApplicationContext());
            }
        }
        tswork.setText("TBA");
        tswork.setClickable(false);
        tswork.setEnabled(false);
        getvalue();

    }

    private void promptSpeechInput() {
        // Asks for free-form speech in the device's default locale; a device with no recognizer
        // gets a toast instead.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receiving speech input
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Only a successful result that carries data is used, and only the first
                // alternative in the list is read; a cancel leaves the description as it was.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if(result.get(0).contains("chutiya")){
                        tsdesc.setText("chutiya to jordan hi hai");
                    }else{
                        tsdesc.setText(result.get(0));
                    }


                }
                break;
            }

        }
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Clears the visible fields and the picked ids; description, date and time strings need no
     * reset because submit reads them again. The work type box is cleared while worktypestr stays
     * "TBA".
     */
    private void reset() {
        tsclient.setText("");
        tstask.setText("");
        tsproject.setText("");
        tswork.setText("");
        tsdate.setText(Util.getTodayDate());
        tsdesc.setText("");
        tsdetdesc.setText("");
        tsHH.setText("");
        tsMM.setText("");
        client = "";
        projectstr = "";
        taskstr = "";
    }

    private void getvalue() {
        tsclient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View convertView, final int position, long id) {
                Log.d(TAG, "onItemClick: clientname = " + tsclient.getAdapter().getItem(position).toString());
                // The name at the picked adapter position is mapped to a client id through the
                // database.
                client = databaseConnection.getclientid(tsclient.getAdapter().getItem(position).toString());
                // A new client needs its own project, and with it its task.
                tsproject.setText("");
                projectstr = "";
                taskstr = "";
                // Projects are loaded into the list only when the cursor has rows.
                res = databaseConnection.getproject(client);
                if (res != null) {
                    if (res.getCount() > 0) {
                        setAutoCompleteData(tsproject, res, 0, 1, getApplicationContext());
                    }
                }
                Util.hideKeyBoard(TimeSheetActivity.this);
            }
        });

        tsproject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View convertView, final int position, long id) {
                Log.d(TAG, "onItemClick: projectname = " + tsproject.getAdapter().getItem(position).toString());
                // The picked project name is mapped to its id, which is then used to look up its
                // tasks.
                projectstr = databaseConnection.getprojectid(tsproject.getAdapter().getItem(position).toString());
                res = databaseConnection.gettasks(projectstr);
                // Only the first task row of the project is used. If the project has no tasks,
                // taskstr stays empty.
                taskstr = "";
                if (res != null) {
                    if (res.getCount() > 0) {
                        res.moveToFirst();
                        taskstr = res.getString(res.getColumnIndexOrThrow("taskid"));
                    }
                    res.close();
                }
                Util.hideKeyBoard(TimeSheetActivity.this);
            }
        });

        tssubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The fields are read at each submit, so edits made after an earlier submit are
                // picked up.
                descstr = tsdesc.getText().toString();
                ddescstr = tsdetdesc.getText().toString();
                if (tsHH.getText().toString().equalsIgnoreCase("")) {
                    hh = 0;
                } else {
                    hh = Integer.parseInt(tsHH.getText().toString());

                }

                if (tsMM.getText().toString().equalsIgnoreCase("")) {
                    mm = 0;
                } else {
                    mm = Integer.parseInt(tsMM.getText().toString());
                }

                // Duration is sent as whole minutes: 2 hours and 30 minutes give 2 * 60 + 30 =
                // 150, sent as "150".
                int t = hh * 60 + mm;
                timestr = String.valueOf(t);
                date = tsdate.getText().toString();


                Log.d(TAG, "Values" + client + "====" + projectstr + "====" + taskstr + "====" + worktypestr + "====="
                        + descstr + "=====" + ddescstr + "======" + date + "======" + timestr);
                if (validate()) {
                    // The id is the user id followed by the current date-time text; the local row
                    // and the posted entry carry the same id.
                    id = BaseActivity.userid + Util.getTodayDateTime();
                    // The date text is expected in yyyy-MM-dd form and is shown as dd-MMM-yyyy for
                    // confirmation; nothing is saved until the user confirms.
                    Util.showAlert(TimeSheetActivity.this, "Selected Date is " + Util.convertdate("yyyy-MM-dd", "dd-MMM-yyyy", date) + " ?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row is saved before the network test, so an entry made
                                    // offline is still kept locally.
                                    databaseConnection.insertpostts(BaseActivity.userid, date, client, projectstr, taskstr, worktypestr, descstr, ddescstr, timestr, id);
                                    if (isNetworkAvailable()) {
                                        showloader();
                                        new PostTimesheetData(TimeSheetActivity.this, date, client, projectstr, taskstr, descstr, ddescstr, timestr, worktypestr, id, getApplicationContext()).execute();
                                    } else {
                                        Toast.makeText(TimeSheetActivity.this, "You are Offline!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });


                }
            }
        });

        // A tap shows the full list without typing; the same applies to the three boxes below.
        tsclient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tsclient.showDropDown();
            }
        });
        tswork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tswork.showDropDown();
            }
        });
        tstask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tstask.showDropDown();
            }
        });
        tsproject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tsproject.showDropDown();
            }
        });
    }
}
