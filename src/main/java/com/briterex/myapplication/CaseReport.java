/*
 * Shows case-management records filtered by a job and a task picked in two autocomplete boxes, and
 * shows one case's details in a card. Picking or clearing either box looks up the job id and task
 * id from the boxes' current text and passes both to setlist. setlist queries getcmdump, binds the
 * rows to the list and fills cmId in the same row order, so a row tap can index cmId by position
 * and pass that cmid to setcard. The clear button hides the card again; the first load passes
 * empty strings for both ids.
 */
package com.briterex.myapplication;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.net.timesheetapp.R;
import com.briterex.AnimationUtils;
import com.briterex.Util;

public class CaseReport extends BaseActivity {
    private AutoCompleteTextView job,task;
    private Button jobclear,taskclear;
    private ListView caselist;
    private LinearLayout nodata;
    private TextView resource, casespoc, priority, title, desc;
    private View mycard;
    private Button clear;
    /**
     * Parallel to the list rows: cmId[i] is the cmid of row i. It is rebuilt only when setlist
     * finds rows; on an empty result it keeps old values, but the list is hidden then.
     */
    private String[] cmId;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.case_report_activity);
        init();
        initlisteners();
        initheader("Case Management Dump");
        setlist("","");
    }

    private void initlisteners() {
        jobclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the job passes "" as the job id but keeps the task filter by looking up
                // the task id from the task box's text.
                job.setText("");
                setlist("",databaseConnection.getcasetaskid(task.getText().toString()));
                Log.d("casereport", "onClick: job clr === task --- '"+task.getText().toString() +"'"+" ===== "+databaseConnection.getcasetaskid(task.getText().toString()));
                Util.hideKeyBoard(CaseReport.this);


            }
        });        taskclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the job clear: the task id becomes "" and the job id is looked up
                // again from the job box's text.
                task.setText("");
                setlist(databaseConnection.getjobid(job.getText().toString()),"");
                Log.d("casereport", "onClick: task clr ======== "+databaseConnection.getjobid(job.getText().toString()));
                Util.hideKeyBoard(CaseReport.this);


            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 21 and up the card is hidden through AnimationUtils; older versions just
                // set it GONE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AnimationUtils.hideview(mycard);
                } else {
                    mycard.setVisibility(View.GONE);
                }
            }
        });

        caselist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                                // Position matches cmId because getcmid walked the cursor in the
                                // same order the adapter shows its rows.
                                Log.d("casereport", "onClick: setcard ======== "+cmId[position]);
                                setcard(cmId[position]);

                            }
        });


        job.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The job id comes from the picked suggestion's text, while the task id is still
                // read from the task box, so both filters apply.
                setlist(databaseConnection.getjobid(job.getAdapter().getItem(i).toString()),databaseConnection.getcasetaskid(task.getText().toString()));
                Util.hideKeyBoard(CaseReport.this);
            }
        });



        task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setlist(databaseConnection.getjobid(job.getText().toString()),databaseConnection.getcasetaskid(task.getAdapter().getItem(i).toString()));
                Util.hideKeyBoard(CaseReport.this);

            }
        });



    }

    private void settask()
    {Cursor cursor = databaseConnection.getalltask();
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            setAutoCompleteData(task, cursor, 0, 1, CaseReport.this);
        }
    }
    private void setjob()
    {
        Log.d("case", "setjob: -----"+userid);
        // Only the jobs returned for the inherited userid are offered as suggestions.
        Cursor cursor = databaseConnection.getjob(userid );
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            setAutoCompleteData(job, cursor, 0, 1, CaseReport.this);
        }
    }
    private void init() {
        job = findViewById(R.id.jobsrch);
        task = findViewById(R.id.tasksrch);
        jobclear = findViewById(R.id.jobclr);
        taskclear = findViewById(R.id.taskclr);
        caselist = findViewById(R.id.caselist);
        nodata = findViewById(R.id.nodata);
        resource = findViewById(R.id.resourcetxt);
        casespoc = findViewById(R.id.casespoctxt);
        clear = findViewById(R.id.cleard);
        priority = findViewById(R.id.prioritytxt);
        title = findViewById(R.id.ctitle);
        desc = findViewById(R.id.cdesc);
        mycard = findViewById(R.id.mycard);
        // The card stays hidden until a row is tapped, and the no-data view until a query returns
        // nothing.
        mycard.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);
        setjob();
        settask();
    }

    private void setlist(String jobid, String taskid) {
        try {
            // The previous list cursor is closed before the new query replaces the adapter.
            closeListCursor(caselist);
            Cursor res = databaseConnection.getcmdump(jobid,taskid);
            if (res != null && res.getCount() > 0) {
                // getcmid reads from the current position onward, so the cursor must start at row
                // 0; the adapter repositions the cursor for each row itself, so leaving it past
                // the end afterwards does no harm.
                res.moveToFirst();
                caselist.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                getcmid(res);
                // Columns pair with view ids by index: cdate goes to casedatetxt, tdate to
                // targetdatetxt, and so on up to taskid to tasktxt.
                String[] columns = new String[]{"cdate", "tdate", "refno", "caller","jobid","taskid"};
                int[] to = new int[]{R.id.casedatetxt, R.id.targetdatetxt, R.id.referencetxt, R.id.callertxt,R.id.jobtxt,R.id.tasktxt};
                SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(CaseReport.this, R.layout.case_report_single, res, columns, to);
                caselist.setAdapter(cursorAdapter);
            } else {
                if (res != null) {
                    res.close();
                }
                caselist.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Data not available...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception is only logged, so the list and no-data views keep whatever state they
            // had before.
            e.getMessage();
            Log.d("casereport", "setlist: error============" + e.getMessage());
        }
    }


    /**
     * Column indexes 0 to 4 of the details cursor fill resource, case contact, priority, title and
     * description, in that order; the card is then revealed, and the cursor is closed afterwards.
     */
    private void setcard(String cmid) {
        Cursor res = databaseConnection.getcasedetails(cmid);
        Log.d("casereport", "onClick: set card ======== func invoked" );
        res.moveToFirst();
        if (res != null && res.getCount() > 0) {
            Log.d("casereport", "onClick: set card ======== got data" );

            resource.setText(res.getString(0));
            casespoc.setText(res.getString(1));
            priority.setText(res.getString(2));
            title.setText(res.getString(3));
            desc.setText(res.getString(4));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AnimationUtils.reveal(mycard);
            } else {
                mycard.setVisibility(View.VISIBLE);
            }
        }
        res.close();
    }



    private void getcmid(Cursor cursor)
    {
        // With 3 rows, the array gets length 3; the loop reads rows 0, 1 and 2, moving forward
        // after each, and ends past the last row.
        cmId = new String[cursor.getCount()];
        for(int i=0;i<cursor.getCount();i++)
        {
            cmId[i]=cursor.getString(cursor.getColumnIndexOrThrow("cmid"));
            cursor.moveToNext();
        }
    }






}
