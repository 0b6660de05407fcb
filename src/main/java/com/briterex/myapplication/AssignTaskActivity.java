/*
 * Shows client, project and task rows from the local database in a list, filtered by two
 * auto-complete fields. create binds the views, fills the list with empty filters, loads the
 * client and project suggestions and then wires the listeners. Every filter change, whether a
 * suggestion pick or a clear button, calls initList with both filters, so one filter stays applied
 * while the other changes. initList swaps the list's cursor, and when nothing matches it shows a
 * notice view with an alert in place of the list.
 */
package com.briterex.myapplication;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.net.timesheetapp.R;
import com.briterex.Util;

public class AssignTaskActivity extends BaseActivity {
    private ListView worklist;
    /**
     * Reused for both suggestion queries, so after create it refers only to the project cursor.
     */
    private Cursor res;
    private AutoCompleteTextView clientsrch, projectsrch;
    private Button clientclr, projectclr;
    private LinearLayout nodata;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.worktype_layout);
        worklist = findViewById(R.id.worktypelist);
        clientsrch = findViewById(R.id.clientsearch);
        projectsrch = findViewById(R.id.projectsearch);
        clientclr = findViewById(R.id.clientclr);
        projectclr = findViewById(R.id.projectclr);
        nodata = findViewById(R.id.nodata);

        initheader("Assign Task");
        // Empty strings are passed for both filters before the user has chosen anything.
        initList("", "");
        res = databaseConnection.getclient();
        if (res != null && res.getCount() > 0)
            setAutoCompleteData(clientsrch, res, 0, 1, getApplicationContext());
        res = databaseConnection.getallproject();
        if (res != null && res.getCount() > 0)
            setAutoCompleteData(projectsrch, res, 0, 1, getApplicationContext());
        clientsrch.setText("");
        projectsrch.setText("");
        setlisteners();
    }

    /**
     * Clear buttons and suggestion picks all re-run initList with the other field's current text,
     * so the two filters combine.
     */
    public void setlisteners() {
        clientclr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clientsrch.setText("");
                initList("", projectsrch.getText().toString());
            }
        });
        projectclr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                projectsrch.setText("");
                initList(clientsrch.getText().toString(), "");
            }
        });

        // A plain click opens the suggestion list without the user typing anything.
        clientsrch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clientsrch.showDropDown();
            }
        });
        projectsrch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                projectsrch.showDropDown();
            }
        });
        clientsrch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The picked adapter item's text is used as the client filter, paired with
                // whatever is in the project field, and the keyboard is hidden afterwards.
                initList(clientsrch.getAdapter().getItem(i).toString(), projectsrch.getText().toString());
                Util.hideKeyBoard(AssignTaskActivity.this);
            }
        });
        projectsrch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                initList(clientsrch.getText().toString(), projectsrch.getAdapter().getItem(i).toString());
                Util.hideKeyBoard(AssignTaskActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Handles both the populated and the empty result; the client and project arguments are passed
     * to the query in reversed order, project first.
     */
    private void initList(String client, String project) {
        try {
            // closeListCursor is handed the list before the new query so the adapter's previous
            // cursor is dealt with before it is replaced.
            closeListCursor(worklist);
            Cursor cursor = databaseConnection.getmasterdetailsrch(project, client);
            if (cursor != null && cursor.getCount() > 0) {
                nodata.setVisibility(View.GONE);
                worklist.setVisibility(View.VISIBLE);
                // Positioning on the first row is needed only for the three log lines that read
                // columns 0 to 2.
                cursor.moveToFirst();
                Log.d("master", "initList: client ->" + cursor.getString(0));
                Log.d("master", "initList: project -> " + cursor.getString(1));
                Log.d("master", "initList: task -> " + cursor.getString(2));
                String[] from = {"client", "project", "task"}; // String array for SimpleCursorAdapter
                int[] to = {R.id.client, R.id.project, R.id.task}; // List of row Views
                // CursorAdapter needs the cursor to carry a column named _id, or the constructor
                // throws; the from and to arrays pair by index, so column client fills R.id.client
                // and so on.
                SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.worktype_single, cursor, from, to);
                worklist.setAdapter(adapter);
            } else {
                // A cursor with zero rows is closed here because no adapter takes ownership of it.
                if (cursor != null) {
                    cursor.close();
                }
                worklist.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
                Util.showOKAlert(this, "Please Contact Mr. Alex Smith <alex.smith@company.example> to Get your Projects.",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                Toast.makeText(this, "Data not available...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            String error = e.getMessage();
        }
    }
}
