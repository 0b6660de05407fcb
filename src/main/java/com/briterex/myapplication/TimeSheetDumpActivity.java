/*
 * Shows a user's timesheet report for a chosen date range. The two date fields open a date picker
 * on click or on focus. The view button starts Getreporttask only after validate passes and a
 * network is available. That task downloads the report as JSON, replaces the rows of the local
 * "timesheetreport" table, and then calls setlist on the UI thread to bind those rows to the list.
 * setlist also fills tsId in cursor order, so a tapped position finds its row id and setcard can
 * show that row in a card, which the clear button hides again.
 */
package com.briterex.myapplication;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.net.timesheetapp.R;
import com.briterex.AnimationUtils;
import com.briterex.Util;
import com.briterex.net.HttpRequest;
import com.briterex.task.Constant;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSheetDumpActivity extends BaseActivity {
    private ListView mylist;
    private Button clear;
    private TextView desc;
    private TextView ddesc;
    private RelativeLayout rl;
    private View mycard;
    private TextView user;
    private TextView fromdate;
    private TextView todate;
    private Button view;
    private LinearLayout nodata;

    /**
     * Row ids in the same order as the rows bound to the list: index i holds the id shown at list
     * position i. It is rebuilt by gettsid each time setlist binds a new cursor, and stays null
     * until the first non-empty result.
     */
    private String[] tsId;

    @Override
    protected void create(Bundle savedInstanceState) {

        setContentView(R.layout.timesheetdump_activity);
        init();
        initloader();
        initheader("TimeSheet Report");
        // Starts each visit with an empty report table, so the list never shows rows stored by an
        // earlier visit; the fetch also clears the table before it inserts.
        databaseConnection.DeleteTable("timesheetreport");
        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes tsId directly, which holds because gettsid walks the
                // same cursor the adapter binds, in the same order.
                setcard(tsId[position]);
            }
        });
   fromdate.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           // The field is emptied before the picker opens, so until a date is written back,
           // validate treats it as not selected.
           fromdate.setText("");
           Util.showDatePicker(getFragmentManager(), v,"Date");
       }
   });
        // Focus opens the picker as well as a click, so reaching the field by focus traversal also
        // asks for a date.
        fromdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    fromdate.setText("");
                    Util.showDatePicker(getFragmentManager(), v,"Date ");
                }
            }
        });
        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                todate.setText("");
                Util.showDatePicker(getFragmentManager(), v,"Date");
            }
        });
        todate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    todate.setText("");
                    Util.showDatePicker(getFragmentManager(), v,"Date ");
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs only when both dates are set and in order and a network is
                // present; otherwise nothing is fetched and the list keeps its current state.
                if (validate()){
                    if(isNetworkAvailable()){
                        new Getreporttask().execute();
                    }
                }
            }
        });
    }

    /**
     * Loads one report row by id and fills the card from it. Columns 0 and 1 are read by position,
     * so they depend on the column order of the getdetails query; the user column is looked up by
     * the name "uerid", and getColumnIndexOrThrow throws IllegalArgumentException if the cursor
     * lacks it.
     */
    private void setcard(String id){
        Cursor cursor=databaseConnection.getdetails(id);
        cursor.moveToFirst();
        if (cursor!=null && cursor.getCount()>0) {
            desc.setText(cursor.getString(0));
            ddesc.setText(cursor.getString(1));
            user.setText(cursor.getString(cursor.getColumnIndexOrThrow("uerid")));

            // The animated reveal is used only from Lollipop (API 21) on; older versions just
            // switch the card to visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AnimationUtils.reveal(mycard);
            }else{
                mycard.setVisibility(View.VISIBLE);
            }
        }
        // The values are already copied into the text views, so the cursor can be released here.
        cursor.close();
    }

    /**
     * Rebinds the list to whatever the report table holds now. closeListCursor runs first to
     * release the cursor of the previous adapter before a new one replaces it. With rows, the list
     * and tsId are filled. With none, the cursor is closed, the no-data view replaces the list and
     * a toast is shown. Any exception is caught and dropped, leaving the views as they were.
     */
    private void setlist(){
        try {
            closeListCursor(mylist);
            Cursor cursor=databaseConnection.gettimesheet();
            if (cursor!=null && cursor.getCount()>0){
                // gettsid reads from the current row onward, so the cursor must start at the first
                // row. SimpleCursorAdapter moves the cursor to each position itself, so leaving it
                // past the last row afterwards does no harm.
                cursor.moveToFirst();
                mylist.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                gettsid(cursor);
                // columns and to pair by index ("Date" goes to R.id.date, "descp" to
                // R.id.detailDesc), so both arrays must keep the same length and order.
                // SimpleCursorAdapter also needs the cursor to have an "_id" column.
                String columns[] = { "Date", "Duration",
                        "client", "project",
                        "title","descp",};
                int[] to = { R.id.date, R.id.duration, R.id.client,
                        R.id.project, R.id.Description,R.id.detailDesc };
                SimpleCursorAdapter cursorAdapter=new SimpleCursorAdapter(this,R.layout.timesheetdump_single_activity,cursor,columns,to);
                mylist.setAdapter(cursorAdapter);
            }else {
                if (cursor != null) {
                    cursor.close();
                }
                mylist.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
                Toast.makeText(this,"Data not available...",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Expects the cursor on its first row and copies each row's "id" into tsId, leaving the cursor
     * after the last row. For example, a 3-row cursor gives an array of length 3 with ids for
     * positions 0, 1 and 2.
     */
    private void gettsid(Cursor cursor) {
        tsId=new String[cursor.getCount()];
        for (int i = 0; i <cursor.getCount() ; i++) {
            tsId[i]=cursor.getString(cursor.getColumnIndexOrThrow("id"));
            cursor.moveToNext();
        }
    }

    private void init(){
        mycard=findViewById(R.id.mycard);
        mylist=(ListView)findViewById(R.id.timesheetdumplist);
        mycard.setVisibility(View.GONE);
        nodata=(LinearLayout)findViewById(R.id.nodata);
        nodata.setVisibility(View.GONE);
        clear=(Button)findViewById(R.id.cleard);
        desc=(TextView)findViewById(R.id.desc);
        ddesc=(TextView)findViewById(R.id.ddesc);
        rl=(RelativeLayout)findViewById(R.id.parentrl);
        user=(TextView)findViewById(R.id.user);
        fromdate=(TextView)findViewById(R.id.fromDate);
        todate=(TextView)findViewById(R.id.toDate);
        view=(Button)findViewById(R.id.btnview);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AnimationUtils.hideview(mycard);
                }else{
                    mycard.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Checks in order: From Date empty, To Date empty, From Date later than To Date. Only the
     * first failure shows a message. after is strict, so equal dates pass. If
     * Util.getDateFromString throws, the result is false and no toast is shown.
     */
    private boolean validate() {
        boolean validDetails = true;
        try {
            if (fromdate.getText().toString().equals("")) {
                validDetails = false;
                Toast.makeText(this, "Please select From Date", Toast.LENGTH_SHORT).show();
            } else if(todate.getText().toString().equals("")){
                validDetails = false;
                Toast.makeText(this, "Please select To Date", Toast.LENGTH_SHORT).show();
            }else if (Util.getDateFromString(fromdate.getText().toString()).after(Util.getDateFromString(todate.getText().toString()))) {
                validDetails = false;
                Toast.makeText(this, "From Date should be before To Date", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            validDetails = false;
            e.printStackTrace();
        }
        return validDetails;
    }



    /**
     * Fetches the report off the UI thread. onPreExecute shows the loader, doInBackground
     * downloads and stores the rows, and onPostExecute hides the loader and calls setlist on the
     * UI thread. No result is returned; the data passes to the list only through the database
     * table.
     */
    class Getreporttask extends AsyncTask<Void, Void, Void> {

        private byte[] response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showloader();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The query string is built from the report path, the logged-in user id and the
                // two date texts exactly as they appear in the fields.
                response= HttpRequest.getPage(Constant.Base_Url+Constant.timesheetreport_url+ BaseActivity.userid+"&FromDate="+fromdate.getText().toString()+"&ToDate="+todate.getText().toString());

                JSONArray jsonArray=new JSONArray(new String(response));
                // The table is cleared only after the body has parsed as a JSON array. A failed
                // request or an invalid body therefore leaves the previously stored rows for
                // setlist to show.
                databaseConnection.DeleteTable("timesheetreport");
                if(jsonArray.length()>0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        // The keys contain spaces, matching the server's field names. getString
                        // throws JSONException when a key is missing, which ends the loop and
                        // keeps the rows inserted before it.
                        String resourceid=jsonObject.getString("resource Id");
                        String date=jsonObject.getString("date");
                        String clientid=jsonObject.getString("client Id");
                        String projectid=jsonObject.getString("project Id");
                        String worktypid=jsonObject.getString("work Type Id");
                        String desc=jsonObject.getString("description");
                        String detaildesc=jsonObject.getString("detail Description");
                        String duration=jsonObject.getString("duration");
                        String recid=jsonObject.getString("recID");
                        String taskid=jsonObject.getString("task Id");
                        // Keeps only the first 10 characters of the server's date, so the string
                        // must be at least that long.
                        String actualdate=date.substring(0,10);
                        databaseConnection.inserttimesheetreport(resourceid,actualdate,clientid,projectid,taskid,worktypid,desc,detaildesc,duration,recid);
                    }
                }
                Log.d("TimeSheetActivity","attendancereport" +jsonArray);

            } catch (IOException | JSONException e) {
                // Errors are only printed. onPostExecute still runs, and setlist shows whatever
                // the table holds.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideloader();
            setlist();
        }
    }
}
