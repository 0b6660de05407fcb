/*
 * Shows an attendance report or a leave report for the current user, chosen by the "activity"
 * intent extra: "attn" selects attendance and any other value selects leave. The user picks a from
 * date and a to date, and the button starts Getreporttask, which fills a local table from the
 * server off the UI thread and then lists every stored row. The spinner then reloads the list with
 * the key held in leavetypearr at the same index as its label in leave. Both report tables are
 * emptied on each create, so the list only fills after a fetch. The extra must be present, because
 * activity.equals is called on it directly.
 */
package com.briterex.myapplication;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.net.timesheetapp.R;
import com.briterex.Util;
import com.briterex.net.HttpRequest;
import com.briterex.task.Constant;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveDumpActivity extends BaseActivity{

    private ListView mylist;
    private Spinner leavetype;
    private String[] leave, leavetypearr;
    private LinearLayout nodata;
    private TextView fromdate, todate;
    private Button view;
    /**
     * Mode taken from the launching intent; every branch in this class compares it to "attn".
     */
    private String activity;
    private byte[] response;

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.leave_dump_activity);
        // Read before init, because init branches on it to pick the list behaviour and the spinner
        // entries.
        activity=getIntent().getStringExtra("activity");
        init();
        initloader();
        // Both tables are cleared whichever mode is open, so rows left from an earlier visit never
        // show.
        databaseConnection.DeleteTable("attendancereport");
        databaseConnection.DeleteTable("leavereport");
        if(activity.equals("attn")){
            initheader("Attendance Report");
        }else {
            initheader("Leave Report");
        }
        // Position 0 is the prompt, so choosing it does nothing and the list stays as it is. Any
        // other position indexes leavetypearr for the key; for example "Office" at position 2
        // gives "0" in attendance mode.
        leavetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i!=0) {
                    if(activity.equals("attn")){
                        setattlist(leavetypearr[i]);
                    }else{
                        setlist(leavetypearr[i]);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void init() {
        mylist = (ListView) findViewById(R.id.leavedumplist);
        leavetype = (Spinner) findViewById(R.id.leavetypespinner);
        nodata = (LinearLayout) findViewById(R.id.nodata);
        fromdate=(TextView)findViewById(R.id.fromDate);
        todate = (TextView)findViewById(R.id.toDate);
        view = (Button)findViewById(R.id.btnview);
        // Attendance rows are not clickable; leave rows are.
        if(activity.equals("attn")){
            mylist.setClickable(false);
        }else{
            mylist.setClickable(true);
        }
        ArrayAdapter<String> dataAdapter;
        if(activity.equals("attn")){
            // leave holds the labels and leavetypearr the keys at matching indexes. "ALL" maps to
            // the empty key, the same key used for the reload after a fetch. The prompt maps to
            // "-1", which is never sent because the listener skips position 0.
            leave=new String[5];
            leavetypearr=new String[5];
            leave[0] ="-Select Work Place-";
            leave[1] ="ALL";
            leave[2] ="Office";
            leave[3] ="Client Site";
            leave[4] ="Work from Home";

            leavetypearr[0] = "-1";
            leavetypearr[1] = "";
            leavetypearr[2] = "0";
            leavetypearr[3] = "1";
            leavetypearr[4] = "2";

            dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,leave);
        }else{
            leave=new String[6];
            leavetypearr=new String[6];
            leave[0] =  "-Select Leave Type-";
            leave[1] =  "ALL";
            leave[2] =  "Sick Leave";
            leave[3]  =  "Casual Leave";
            leave[4] =  "Earned Leave";
            leave[5] =  "Maternity Leave";

            leavetypearr[0] = "-1";
            leavetypearr[1] = "";
            leavetypearr[2] =  "0";
            leavetypearr[3] = "1";
            leavetypearr[4] = "2";
            leavetypearr[5] = "3";
            dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,leave);

        }
        leavetype.setAdapter(dataAdapter);
        // Starts on the prompt. Spinner reports this first selection to its listener too, but
        // position 0 is skipped, so no list load happens on open.
        leavetype.setSelection(0);

        fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is cleared before the picker opens, so the old date is gone until a
                // new one is placed there.
                fromdate.setText("");
                Util.showDatePicker(getFragmentManager(),view,"Date");
            }
        });
        // Opens the picker when the field gains focus as well as on a click, which covers focus
        // arriving from another field.
        fromdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if(hasfocus) {
                    fromdate.setText("");
                    Util.showDatePicker(getFragmentManager(), view, "Date ");
                }
            }
        });
        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                todate.setText("");
                // The to date uses a different picker for leave reports than for attendance.
                if(activity.equals("attn"))
                    Util.showDatePicker(getFragmentManager(),view,"Date");
                else
                    Util.showLeaveDatePicker(getFragmentManager(),view,"Date");
            }
        });
        todate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if(hasfocus) {
                    todate.setText("");
                    if(activity.equals("attn"))
                        Util.showDatePicker(getFragmentManager(),view,"Date");
                    else
                        Util.showLeaveDatePicker(getFragmentManager(),view,"Date");
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task starts only when validate passes and a network is up; when offline,
                // nothing happens and no message is shown.
                if(validate() && isNetworkAvailable())
                    new Getreporttask().execute();
            }
        });


    }

    /**
     * Checks three things in order: a from date is set, a to date is set, and the from date is not
     * after the to date. Only the first failure is shown. Equal dates pass because after() is
     * strict. A parse failure in Util.getDateFromString is caught and counts as invalid, and the
     * return in finally gives valid on every path.
     */
    private boolean validate() {
        boolean valid=true;
        try{
            //Check whether field is empty or not
            if(fromdate.getText().toString().equals("")){
                valid =false;
                Toast.makeText(this, "Please select From Date", Toast.LENGTH_SHORT).show();
            }
            else if(todate.getText().toString().equals("")) {
                valid = false;
                Toast.makeText(this, "Please select To Date", Toast.LENGTH_SHORT).show();
            }
            else if(Util.getDateFromString(fromdate.getText().toString()).after(Util.getDateFromString(todate.getText().toString()))){
                valid =false;
                Toast.makeText(this, "From Date should be before To Date", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            valid=false;
        }finally {
            return valid;
        }
    }

    public void getattendancereport() {
        try {
            // The dates are sent as the text shown in the fields; userid is the field from
            // BaseActivity, since no such field is declared here.
            String url=Constant.Base_Url+Constant.attendancereport_url+userid+"&FromDate="+fromdate.getText().toString()
                    +"&ToDate="+todate.getText().toString();
            response=HttpRequest.getPage(url);
            JSONArray ja=new JSONArray(new String (response));
            // The table is cleared only after the reply parses as a JSON array, so a failed
            // request leaves the current rows in place.
            databaseConnection.DeleteTable("attendancereport");
            if(ja.length()>0){
                for(int i=0;i<ja.length();i++){
                    JSONObject jsonObject=ja.getJSONObject(i);
                    // This local userid hides the inherited field inside the loop; it holds the
                    // resource number sent by the server.
                    String userid=jsonObject.getString("resource No_");
                    String fromtimetxt=jsonObject.getString("from Time");
                    String fromdatetxt=jsonObject.getString("from Date");
                    String totimetxt=jsonObject.getString("to Time");
                    String todatetxt=jsonObject.getString("to Date");
                    String workplace=jsonObject.getString("work Place");
                    String attdid=jsonObject.getString("attendance ID");

                    // For a value laid out as yyyy-MM-dd, one separator character, then HH:mm:ss,
                    // substring(11,16) keeps HH:mm and substring(0,10) keeps yyyy-MM-dd.
                    String intime=fromtimetxt.substring(11,16);
                    String outime=totimetxt.substring(11,16);
                    String indate=fromdatetxt.substring(0,10);
                    String outdate=todatetxt.substring(0,10);

                    databaseConnection.insertattendancereport(attdid,userid,indate,intime,outdate,outime,workplace);

                }
            }
            Log.d("TimeSheetActivity","attendancereport"+ja);

    } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Works like getattendancereport: it fetches the leave rows for the date range, clears
     * leavereport only after the reply parses, then stores each element.
     */
    public void getleavereport() {
        try {
            String url=Constant.Base_Url+Constant.leavereport_url+userid+"&FromDate="+fromdate.getText().toString()
                    +"&ToDate="+todate.getText().toString();
            response=HttpRequest.getPage(url);
            JSONArray ja=new JSONArray(new String (response));
            databaseConnection.DeleteTable("leavereport");
            if(ja.length()>0){
                for(int i=0;i<ja.length();i++){
                    JSONObject jsonObject=ja.getJSONObject(i);
                    String userid=jsonObject.getString("resource No_");
                    String days=jsonObject.getString("days");
                    String leavetype=jsonObject.getString("leave Type");
                    String title=jsonObject.getString("title");
                    String desc=jsonObject.getString("description");
                    String leaveid=jsonObject.getString("leave ID");
                    String date1=jsonObject.getString("date");
                    // Keeps the first ten characters, the yyyy-MM-dd part of the date value.
                    String date=date1.substring(0,10);

                    databaseConnection.insertleavereport(userid,date,days,leavetype,title,desc,leaveid);


                }
            }
            Log.d("TimeSheetActivity","leavereport"+ja);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Passes the key straight to getattendancereport: it is the leavetypearr entry for the chosen
     * spinner position, or the empty string after a fetch. The old cursor is released before the
     * query, and exceptions are swallowed so the list keeps its last state.
     */
    private void setattlist(String key) {
        closeListCursor(mylist);
        Cursor cursor = databaseConnection.getattendancereport(key);
        try {
            // A non-empty cursor is handed to the adapter and stays open while shown; an empty one
            // is closed here because nothing else holds it. The no-data panel and the list are
            // shown one at a time.
            if (cursor != null && cursor.getCount() > 0) {
                mylist.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                cursor.moveToFirst();
                // These column names must match the columns returned by getattendancereport; each
                // fills the view at the same index in to.
                String[] from = new String[]{"userid", "CheckinDate", "CheckinTime", "outdate", "outtime", "workplace"};
                int[] to = new int[]{R.id.auserid, R.id.indate, R.id.intime, R.id.outdate, R.id.outime, R.id.workplace};
                SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, R.layout.attendance_dump_single, cursor, from, to);
                mylist.setAdapter(mAdapter);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                mylist.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Data not available...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Leave-mode counterpart of setattlist: it queries getleavedump with the spinner key or the
     * empty key and shows the rows through leave_dump_single.
     */
    private void setlist(String key) {
        try {
            closeListCursor(mylist);
            Cursor cursor = databaseConnection.getleavedump(key);
            if (cursor != null && cursor.getCount() > 0) {
                mylist.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                cursor.moveToFirst();
                // These column names must match the columns returned by getleavedump, in the same
                // order as the view ids in to.
                String[] from = new String[]{"code", "submitdate", "days", "leavetype", "title", "descp"};
                int[] to = new int[]{R.id.luserid, R.id.date, R.id.lduration, R.id.leavetypesingle, R.id.title, R.id.ldetial};
                SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, R.layout.leave_dump_single, cursor, from, to);
                mylist.setAdapter(mAdapter);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                mylist.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Data not available...", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Runs the fetch chosen by activity off the UI thread, then reloads the list with the empty
     * key on the UI thread. The spinner choice is not applied again, so after a fetch the list
     * shows the empty-key result until another spinner position is picked.
     */
    class Getreporttask extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            if(activity.equals("attn"))
                getattendancereport();
            else
                getleavereport();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showloader();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The loader is hidden before the list reload, so it clears even when the reload finds
            // no rows.
            hideloader();
            if(activity.equals("attn"))
                setattlist("");
            else
                setlist("");
        }

    }
}
