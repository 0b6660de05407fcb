/*
 * Screen for logging a case. The user picks a job and a task from autocomplete lists filled from
 * the local database, enters a reference, caller, title, description and priority, and picks the
 * case and target dates. Choosing a job reloads the task list for that job. On submit, validation
 * turns the chosen names into job and task ids. A valid case is stored locally with an id made
 * from the user id and the current date-time, then posted by PostCaseManagement with the loader
 * shown when a network is up. The upload result arrives as an EventBus string in onEvent, which
 * hides the loader and clears the entry fields on success.
 */
package com.briterex.myapplication;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.net.timesheetapp.R;
import com.briterex.Util;
import com.briterex.task.PostCaseManagement;

public class CaseManagementActivity extends BaseActivity {
    private AutoCompleteTextView task;
    private AutoCompleteTextView resource, job;
    private TextView casedate;
    private EditText targetdate, caller, casetitle, casedesc,casespoc, referenceno;
    /**
     * Parallel to prioritystr and indexed by spinner position. Position 0, the prompt, maps to ""
     * so validation rejects it, while the rest map to "0" through "3".
     */
    private String[] priorityarr;
    private String[] prioritystr, array2;
    private Spinner priority;
    private Button submit;
    private String username, taskid, jobid, cmid;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.case_management_layout);
        // init must run first, because the header, spinner, resource field and listeners all use
        // the views it finds.
        init();
        initheader("Case Management");
        priority.setSelection(0);
        resource.setText(userid);
        // The resource field shows the user id and is locked, so the case is always raised under
        // the current user.
        resource.setEnabled(false);
        resource.setClickable(false);
        initlisteners();
        // Loader views are found here, before any submit can call showloader.
        initloader();
        
    }

    private void initlisteners() {
        priority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                strpriority = priorityarr[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                job.showDropDown();
            }
        });
        task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.showDropDown();
            }
        });
        // Picking a job looks up its id by the displayed name and refills the task list. The task
        // field's current text is not cleared.
        job.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String jobname = job.getAdapter().getItem(i).toString();
                settask(databaseConnection.getjobid(jobname));
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Case management", "onClick: submit clicked");
                if (validate()) {
                    Log.d("Case management", "onClick: validate entry");
                    // When the target date equals today, the case is saved only after the user
                    // confirms the alert. Otherwise it is saved at once. Both branches do the same
                    // insert and post.
                    if (targetdate.getText().toString().equals(Util.getTodayDate())) {
                        Log.d("Case management", "onClick: target date check");

                        Util.showAlert(CaseManagementActivity.this, "Do you want to set Target Date for today?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The case id joins the "CM" prefix, the user id and the current
                                // date-time string, and is shared by the local row and the upload.
                                cmid = "CM" + userid + Util.getTodayDateTime();
                                databaseConnection.insertcase(cmid, userid, casedate.getText().toString(), referenceno.getText().toString(), caller.getText().toString(), jobid, taskid, casetitle.getText().toString(), casedesc.getText().toString(), priorityarr[priority.getSelectedItemPosition()], targetdate.getText().toString(),casespoc.getText().toString(), "0");
                                // The local insert always happens first. With no network the case
                                // exists only in the local table and no loader is shown.
                                if (isNetworkAvailable()) {
                                    showloader();
                                    new PostCaseManagement(getApplicationContext(), casedate.getText().toString(), referenceno.getText().toString(), caller.getText().toString(), jobid, taskid, casetitle.getText().toString(), casedesc.getText().toString(), priorityarr[priority.getSelectedItemPosition()], targetdate.getText().toString(), casespoc.getText().toString(),cmid).execute();
                                }

                            }
                        });
                    } else {
                        cmid = "CM" + userid + Util.getTodayDateTime();
                        databaseConnection.insertcase(cmid, userid, casedate.getText().toString(), referenceno.getText().toString(), caller.getText().toString(), jobid, taskid, casetitle.getText().toString(), casedesc.getText().toString(), priorityarr[priority.getSelectedItemPosition()], targetdate.getText().toString(),casespoc.getText().toString(), "0");
                         if (isNetworkAvailable()) {
                             showloader();
                            new PostCaseManagement(getApplicationContext(), casedate.getText().toString(), referenceno.getText().toString(), caller.getText().toString(), jobid, taskid, casetitle.getText().toString(), casedesc.getText().toString(), priorityarr[priority.getSelectedItemPosition()], targetdate.getText().toString(), casespoc.getText().toString(),cmid).execute();
                         }
                    }

                }
            }
        });
        // The case date clears itself and opens a date picker both on click and on gaining focus,
        // so the keyboard path and the touch path behave alike.
        casedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                casedate.setText("");
                Util.showDatePicker(getFragmentManager(), v, "Date");
            }
        });
        casedate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    casedate.setText("");
                    Util.showDatePicker(getFragmentManager(), v, "Date");
                }
            }
        });
        // The target date uses the future-date picker in the same click-and-focus way.
        targetdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    targetdate.setText("");
                    Util.showFutureDatePicker(getFragmentManager(), v, "Date");
                }
            }
        });
        targetdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetdate.setText("");
                Util.showFutureDatePicker(getFragmentManager(), v, "Date");
            }
        });

    }

    @Override
    public void onEvent(String data) {
        super.onEvent(data);
        if (data.equals("casemanagement")) {
            // EventBus may call onEvent on a non-UI thread, so the loader, toast and reset run
            // through runOnUiThread. Strings other than these two are ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    Toast.makeText(CaseManagementActivity.this, "Data Uploaded Successfully", Toast.LENGTH_SHORT).show();
                    reset();
                }
            });
        }
        if (data.equals("casemanagementnot")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    Toast.makeText(CaseManagementActivity.this, "Error Uploading Data", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Clears only the per-case entries. The dates, spoc and resource keep their values for the
     * next case, and validate re-resolves the ids.
     */
    private void reset() {
        referenceno.setText("");
        caller.setText("");
        casetitle.setText("");
        job.setText("");
        task.setText("");
        priority.setSelection(0);
        casedesc.setText("");
    }

    /**
     * Columns 0 and 1 of the task cursor are used as code and name. An empty result leaves the
     * previous task list in place, and the returned codes are not kept.
     */
    private void settask(String Jobid) {
        Cursor cursor = databaseConnection.gettask(Jobid);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
                        setAutoCompleteData(task, cursor, 0, 1, CaseManagementActivity.this);
        }
        cursor.close();
    }

    /**
     * Resolves the job and task ids first, storing them in the fields that submit reads. The
     * checks run in order, and only the first failing one is shown as a toast.
     */
    private boolean validate() {
        jobid =databaseConnection.getjobid(job.getText().toString());
        taskid =databaseConnection.getcasetaskid(task.getText().toString());
        if (referenceno.getText().toString().equals("")) {
            Toast.makeText(this, "Please Enter Reference Number", Toast.LENGTH_SHORT).show();
        } else if (caller.getText().toString().equals("")) {
            Toast.makeText(this, "Please Enter Caller name", Toast.LENGTH_SHORT).show();
        } else if (casetitle.getText().toString().equals("")) {
            Toast.makeText(this, "Please Enter Case Title", Toast.LENGTH_SHORT).show();
        } else if (jobid.equals("")) {
            Toast.makeText(this, "Please select valid Job", Toast.LENGTH_SHORT).show();
        } else if (taskid.equals("")) {
            Toast.makeText(this, "Please select valid Task", Toast.LENGTH_SHORT).show();
        } else if (priorityarr[priority.getSelectedItemPosition()].equals("")) {
            Toast.makeText(this, "Please select Case Priority", Toast.LENGTH_SHORT).show();
        } else if (casedesc.getText().toString().equals("")) {
            Toast.makeText(this, "Please Enter Case description", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;

    }

    private String strpriority = "";

    /**
     * Must be called after setContentView. It also fills the job list from the database.
     */
    private void init() {
        resource = (AutoCompleteTextView) findViewById(R.id.resource);
        job = (AutoCompleteTextView) findViewById(R.id.job);
        task = (AutoCompleteTextView) findViewById(R.id.task);
        casedate = (TextView) findViewById(R.id.casedate);
        targetdate = (EditText) findViewById(R.id.targetdate);
        caller = (EditText) findViewById(R.id.caller);
        casetitle = (EditText) findViewById(R.id.casetitle);
        casedesc = (EditText) findViewById(R.id.casedesc);
        casespoc = (EditText) findViewById(R.id.casespoc);
        referenceno = (EditText) findViewById(R.id.refno);
        priority = (Spinner) findViewById(R.id.priority);
        submit = (Button) findViewById(R.id.submit);
        // Both dates default to today, so submitting without changing the target date triggers the
        // confirmation alert.
        targetdate.setText(Util.getTodayDate());
        username = getpref.getString("username", "");
        casedate.setText(Util.getTodayDate());
        prioritystr = new String[5];
        priorityarr = new String[5];
        array2=new String[1];
        prioritystr[0] = "-Select Priority-";

        prioritystr[1] = "Low";
        prioritystr[2] = "Medium";
        prioritystr[3] = "High";
        prioritystr[4] = "Critical";
        priorityarr[0] = "";

        priorityarr[1] = "0";
        priorityarr[2] = "1";
        priorityarr[3] = "2";
        priorityarr[4] = "3";
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, prioritystr);
        priority.setAdapter(adapter);
        // The spoc field is fixed to the user id and disabled, like the resource field.
        casespoc.setText(userid);
        casespoc.setEnabled(false);
        setjob();
    }

    /**
     * Loads the jobs for the current user, using columns 0 and 1 as code and name. When the result
     * is empty, no adapter is set and the job field offers no suggestions.
     */
    private void setjob() {
        Log.d("case", "setjob: -----" + userid);
        Cursor cursor = databaseConnection.getjob(userid);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            setAutoCompleteData(job,cursor,0,1,this);
         }
        cursor.close();
    }
}
