/*
 * Shows a list of daily schedule entries that can be narrowed by a client and a project chosen
 * from two autocomplete fields, with a detail card for a tapped entry. create fills both fields'
 * suggestions, wires the listeners and loads the list with empty ids. Each selection or clear
 * button turns the text of both fields into ids and calls setlist again. setlist rebuilds dsId
 * from the same cursor the adapter shows, so a tapped row's position picks its Sid, and setcard
 * fills and reveals the card from that Sid.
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

public class DailyScheduleDumpActivity extends BaseActivity {
    private ListView dsdumplist; //used both in layout, java
    private AutoCompleteTextView clientsrch, projectsrch;
    private Cursor res;
    private Button clientclr, projectclr, clear;
    private LinearLayout nodata;
    private TextView desc, ddesc, user;
    private View mycard;
    private String clientstr, projectstr;
    /**
     * Holds one Sid per list row, in cursor order, so a list position indexes straight into it; it
     * is replaced on every non-empty reload.
     */
    private String[] dsId;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.daily_schedule_dump_activity);
        init();
        initheader("Daily Schedule Dump Activity");

        // The client cursor and then the project cursor are both given columns 0 and 1 for the
        // suggestions; res is reused, so it ends up holding the project cursor.
        res = databaseConnection.getclient();

        if (res != null && res.getCount() > 0) {
            setAutoCompleteData(clientsrch, res, 0, 1,getApplicationContext());
        }

        res = databaseConnection.getallproject();
        if (res != null && res.getCount() > 0) {
            setAutoCompleteData(projectsrch, res, 0, 1,getApplicationContext());
        }
        clientsrch.setText("");
        projectsrch.setText("");
        initlisteners(); //listeners
        // Empty ids are passed for the first load, matching the empty field texts set just above.
        setlist("", "");
    }

    private void initlisteners() {
        clientclr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clientsrch.setText("");
                setlist("", databaseConnection.getprojectid(projectsrch.getText().toString()));
            }
        });

        projectclr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectsrch.setText("");
                setlist(databaseConnection.getclientid(clientsrch.getText().toString()), "");
            }
        });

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
                Log.d("dsdump", "onItemClick: clientname = " + clientsrch.getAdapter().getItem(i).toString());

                clientstr = databaseConnection.getclientid(clientsrch.getAdapter().getItem(i).toString());
                projectstr = databaseConnection.getprojectid(projectsrch.getText().toString());

                setlist(clientstr, projectstr);
                Util.hideKeyBoard(DailyScheduleDumpActivity.this);
            }
        });

        projectsrch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("dsdump", "onItemClick: projectname = " + projectsrch.getAdapter().getItem(i).toString());

                clientstr = databaseConnection.getclientid(clientsrch.getText().toString());
                projectstr = databaseConnection.getprojectid(projectsrch.getAdapter().getItem(i).toString());

                setlist(clientstr, projectstr);
                Util.hideKeyBoard(DailyScheduleDumpActivity.this);
            }
        });

        dsdumplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setcard(dsId[i]);
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AnimationUtils.hideview(mycard);
                } else {
                    mycard.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setcard(String sid) {

        Cursor res = databaseConnection.getdailydetails(sid);
        if (res != null && res.getCount() > 0) {
            res.moveToFirst();
            user.setText(res.getString(0));
            desc.setText(res.getString(1));
            ddesc.setText(res.getString(2));
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AnimationUtils.reveal(mycard);
            } else {
                mycard.setVisibility(View.VISIBLE);

            }
        }
        res.close();
    }

    /**
     * Expects the cursor already on its first row and reads the Sid column once per row, e.g. 3
     * rows give a 3-element array with the cursor left past the last row.
     */
    private void getdsid(Cursor res) {
        dsId = new String[res.getCount()];
        for (int i = 0; i < res.getCount(); i++) {
            dsId[i] = res.getString(res.getColumnIndexOrThrow("Sid"));
            res.moveToNext();
        }
    }

    /**
     * The previous list cursor is closed first, then a new one is queried for the given client and
     * project ids.
     */
    private void setlist(String clientid, String projectid) {


        try {
            closeListCursor(dsdumplist);
            Cursor cursor = databaseConnection.getdsdump(clientid, projectid);
            if (cursor != null && cursor.getCount() > 0) {
                // Moves to the first row because getdsid starts reading from the current position.
                cursor.moveToFirst();
                dsdumplist.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                getdsid(cursor);
                // Column names map to view ids by position, so fromdatetime fills R.id.fromdate
                // and Worktype fills R.id.worktype; both arrays must stay the same length and
                // order.
                String[] columns = new String[]{"fromdatetime", "todatetime", "Client", "Project", "Worktype"};
                int[] to = new int[]{R.id.fromdate, R.id.todate, R.id.client, R.id.project, R.id.worktype};

                SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(DailyScheduleDumpActivity.this, R.layout.daily_schedule_dump_single, cursor, columns, to);
                dsdumplist.setAdapter(cursorAdapter);
            } else {
                // An empty result closes its cursor here because no adapter takes it over, then
                // the no-data panel replaces the list.
                if (cursor != null) {
                    cursor.close();
                }
                dsdumplist.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Data not available...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.getMessage();
        }

    }

    private void init() {

        dsdumplist = findViewById(R.id.dailylist);
        clientsrch = findViewById(R.id.clientsearch);
        projectsrch = findViewById(R.id.projectsearch);
        clientclr = findViewById(R.id.clientclr);
        projectclr = findViewById(R.id.projectclr);
        nodata = findViewById(R.id.nodata);
        clear = findViewById(R.id.cleard);
        desc = findViewById(R.id.desc);
        ddesc = findViewById(R.id.ddesc);
        user = findViewById(R.id.user);
        mycard = findViewById(R.id.mycard);

        // The detail card stays hidden until a row is tapped, and the no-data panel until a query
        // returns nothing.
        mycard.setVisibility(View.GONE);

        nodata.setVisibility(View.GONE);
        clientstr="";
        projectstr="";
    }
}
