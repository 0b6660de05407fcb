/*
 * Records a daily check-in and check-out, stores it in the local database and sends it to a server
 * when online. init prepares the form and calls loadattendance, which reads the stored record to
 * lock or unlock fields and to set flag, the gate for submitting. Submit validates the form,
 * writes the record locally, then starts PostAttendance. The outcome comes back as a string
 * through onEvent, which reloads the record, marks it failed or shows the message. Aid holds the
 * record id shared by loading, submitting and the failure update.
 */
package com.briterex.myapplication;

import android.content.DialogInterface;
import android.database.Cursor;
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
import com.briterex.task.PostAttendance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AttendanceActivity extends BaseActivity {
    private EditText fromdate, fromtime, todate, totime, resource;
    private Spinner workspace;
    /**
     * Parallel arrays indexed by spinner position: labels for display and the codes stored and
     * posted, with position 0 as a placeholder.
     */
    private String[] attntype, attntypearr;
    private Button tssubmit;
    private Cursor res;
    /**
     * Empty until loadattendance copies it from the stored row or builds userid plus the current
     * date-time.
     */
    private String Aid = "";
    private String TAG = "Attendance";
    private boolean isfinish;
    /**
     * True lets submit proceed; false means the stored record already has a check-out time.
     */
    private boolean flag;

    @Override
    public void onEvent(String s) {
        super.onEvent(s);
        if (s.equals("attn")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    // "attn" reloads with post true, so if no stored row remains the user is
                    // offered a new entry.
                    loadattendance(false, true);
                }
            });
        } else if (s.equals("attnnot")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    // "attnnot" reloads with state true, which shows the already-checked-in alert
                    // when a row exists.
                    loadattendance(true, false);
                }
            });

        } else if(s.equals("attnfail")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideloader();
                    // The record under the current Aid is flagged as failed, and the form is left
                    // as it is.
                    databaseConnection.updatefailattn(Aid);
                    Toast.makeText(AttendanceActivity.this, "Something Went Wrong Please try again later...", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (s.contains("Already")) {
            runOnUiThread(
                   new Runnable() {
                       @Override
                       public void run() {
                           hideloader();
                           Log.d(TAG, "event===========> "+s);
                           Util.showOKAlert(AttendanceActivity.this, s,
                               new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialogInterface, int i) {
                                       dialogInterface.dismiss();
                                   }
                               });
                       }
                   });


        }
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.attendance_activity);
        initheader("Attendance");
        init();
        initlisteners();
        initloader();
    }

    private void init() {
        fromtime = findViewById(R.id.checkintime);
        fromdate = findViewById(R.id.checkindate);
        todate = findViewById(R.id.checkoutdate);
        totime = findViewById(R.id.checkouttime);
        tssubmit = findViewById(R.id.submit);
        workspace = findViewById(R.id.attntype);
        resource = findViewById(R.id.attnresource);

        // The resource field always shows the logged-in user id and cannot be edited.
        resource.setText(userid);
        resource.setEnabled(false);
        fromdate.setText(Util.getTodayDate());
        fromdate.setEnabled(true);
        todate.setEnabled(true);
        totime.setEnabled(true);
        fromtime.setEnabled(true);
        fromtime.setText("");
        todate.setText("");
        totime.setText("");
        attntype = new String[4];
        attntypearr = new String[4];
        attntype[0] = "-Select Workspace-";
        attntype[1] = "Office";
        attntype[2] = "Client Site";
        attntype[3] = "Work from Home";
        // Workspace codes sent for each spinner position
        attntypearr[0] = "-1";
        attntypearr[1] = "0";
        attntypearr[2] = "1";
        attntypearr[3] = "2";
        ArrayAdapter<String> ast = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, attntype);
        workspace.setAdapter(ast);
        workspace.setSelection(0);
        workspace.setEnabled(true);

        // No alert and no post flag, so with no stored row a fresh Aid is built for a new
        // check-in.
        loadattendance(false,false);
    }

    /**
     * state asks for the already-checked-in alert and post marks a reload after a server reply.
     * The three outcomes are a stored row, a completed entry after a post, or a brand-new entry.
     */
    public void loadattendance(boolean state, boolean post) {
        res= databaseConnection.getattendance();
        res.moveToFirst();
        if (res.getCount()>0) {
            Log.d(TAG,"\nloadattendance: ID - res.getString(0)=======>"+ res.getString(0));
            Log.d(TAG,"\nloadattendance: From date - res.getString(1)=======>"+ res.getString(1));
            Log.d(TAG,"\nloadattendance: From time - res.getString(2)=======>"+ res.getString(2));
            Log.d(TAG,"\nloadattendance: To date - res.getString(3)=======>"+ res.getString(3));
            Log.d(TAG,"\nloadattendance: To time - res.getString(4)=======>"+res.getString(4));
            Log.d(TAG,"\nloadattendance:  place - res.getString(5)=======>"+res.getString(5));
            Aid = res.getString(0);
            fromdate.setText(res.getString(1));
            fromtime.setText(res.getString(2));
            // Stored workspace codes are one less than their spinner position, e.g. code 1 (Client
            // Site) gives position 2.
            int ws = res.getInt(5) + 1;
            workspace.setSelection(ws);
            flag = true;
            workspace.setEnabled(false);
            fromdate.setEnabled(false);
            fromtime.setEnabled(false);

            // A non-empty to time in column 4 means check-out is done, so everything is locked and
            // flag turns false. Otherwise only the check-out fields stay open.
            if (!res.getString(4).equals("")) {
                todate.setText(res.getString(3));
                totime.setText(res.getString(4));
                todate.setEnabled(false);
                totime.setEnabled(false);
                flag = false;
            } else {
                todate.setEnabled(true);
                totime.setEnabled(true);
                flag = true;
                isfinish = false;
            }
            if (state) {
                Util.showOKAlert(AttendanceActivity.this, "Already Checked-In on "+res.getString(1)+" at "+res.getString(2) ,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        }else {
            // After a post with an earlier id held, the lack of a stored row is taken to mean the
            // entry was finished.
            if (Aid != "" && post != false) {
                Cursor cursor = databaseConnection.getallattendance(Aid);
                cursor.moveToFirst();
                // If rows for Aid are found, the user chooses between starting a new entry through
                // init and leaving the screen.
                if (cursor.getCount() > 0) {

                    Util.shownormalAlert(AttendanceActivity.this, "Check-Out Completed. Want to fill again?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cleared before init() so the loadattendance call inside it builds a new id.
                            Aid = "";
                            init();
                            dialogInterface.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                            dialogInterface.dismiss();
                        }
                    });
                }
                cursor.close();
            } else {
                // New entry: the id is the user id joined to the current date-time, and check-out
                // fields are disabled so the first submit is a check-in only.
                Aid = userid + Util.getTodayDateTime();
                flag = true;
                todate.setEnabled(false);
                totime.setEnabled(false);
            }
        }
        // Closed on every path once its values have been copied into the views.
        res.close();
    }

    private void initlisteners() {
        // Each date and time field clears itself and opens a picker both on gaining focus and on
        // click, since a first tap on an EditText normally only gives it focus.
        fromdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    fromdate.setText("");
                    Util.showDatePicker(getFragmentManager(), view, "From Date");
                }
            }
        });
        fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromdate.setText("");
                Util.showDatePicker(getFragmentManager(), view, "From Date");
            }
        });
        fromtime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    fromtime.setText("");
                    showtimepicker(fromtime, AttendanceActivity.this);
                }
            }
        });
        fromtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromtime.setText("");
                showtimepicker(fromtime, AttendanceActivity.this);
            }
        });
        totime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    totime.setText("");
                    showtimepicker(totime, AttendanceActivity.this);
                }
            }
        });
        totime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                totime.setText("");
                showtimepicker(totime, AttendanceActivity.this);
            }
        });
        todate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    todate.setText("");
                    // The check-out date uses a different picker helper from the check-in date.
                    Util.showAttendanceDatePicker(getFragmentManager(),view,"To Date");
                }
            }
        });
        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               todate.setText("");
                Util.showAttendanceDatePicker(getFragmentManager(), view, "To Date");
            }
        });
        tssubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A finished record cannot be resubmitted.
                if (!flag) {
                    Toast.makeText(AttendanceActivity.this, "Attendance already Submitted", Toast.LENGTH_SHORT).show();
                } else {
                    if (validate() && datecheck() ) {
                        String tdate, totime1;
                        // Placeholder values when not checked out yet
                        if(todate.getText().toString().equals("") && totime.getText().toString().equals("")){
                            tdate = "1900-01-01 00:00:00.000";
                            totime1 = "1900-01-01 00:00:00.000";
                        }
                        else{
                            // The to date gets a midnight time appended, while the to time is
                            // prefixed with today's date rather than the chosen to date, e.g.
                            // "18:30" becomes today's date plus " 18:30".
                            tdate = todate.getText().toString() + " 00:00:00.000";
                            totime1 = Util.getTodayDate() +" "+totime.getText().toString();
                        }
                        // Saved locally with "0" as the last argument before any network attempt,
                        // so the success toast reflects only the local save.
                        databaseConnection.insertattendance(Aid, Util.getTodayDate(), userid,
                                fromdate.getText().toString(), fromtime.getText().toString(),
                                tdate, totime1,
                                attntypearr[workspace.getSelectedItemPosition()], "0");
                        Toast.makeText(AttendanceActivity.this, "Data Submitted Successfully...", Toast.LENGTH_SHORT).show();

                        // Offline, the record stays only in the local table; online, the loader
                        // stays up until onEvent hides it.
                        if(isNetworkAvailable()){
                            showloader();
                            PostAttendance postAttendance = new PostAttendance(fromdate.getText().toString(),tdate,fromtime.getText().toString(),totime1,attntypearr[workspace.getSelectedItemPosition()],Aid,AttendanceActivity.this);
                            postAttendance.execute();
                        }else {
                            Toast.makeText(AttendanceActivity.this, "You are Offline", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks run in order and only the first failure is reported. Disabled fields are skipped, so
     * a new check-in needs just from date, from time and workspace.
     */
    private boolean validate() {
        if ((fromdate.getText().toString().equalsIgnoreCase("") && fromdate.isEnabled() == true)) {
            Toast.makeText(AttendanceActivity.this, "Please select From Date", Toast.LENGTH_SHORT).show();
        } else if ((fromtime.getText().toString().equalsIgnoreCase("") && fromtime.isEnabled() == true)) {
            Toast.makeText(AttendanceActivity.this, "Please select From Time", Toast.LENGTH_SHORT).show();
        } else if ((todate.getText().toString().equalsIgnoreCase("")) && (todate.isEnabled() == true)) {
            Toast.makeText(AttendanceActivity.this, "Please select To Date", Toast.LENGTH_SHORT).show();
        } else if ((totime.getText().toString().equalsIgnoreCase("") && totime.isEnabled() == true)) {
            Toast.makeText(AttendanceActivity.this, "Please select To Time", Toast.LENGTH_SHORT).show();
        } else if (workspace.getSelectedItemPosition() == 0) {
            Toast.makeText(AttendanceActivity.this, "Please select Workspace", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }
    /**
     * Runs only when an editable to date has been filled in. A later to date passes, an earlier
     * one fails, and on the same day the times decide.
     */
    private boolean datecheck(){
        if(!todate.getText().toString().isEmpty() && todate.isEnabled()==true){
            try {
                Date firstDate = Util.getDateFromString(fromdate.getText().toString());
                Date secondDate = Util.getDateFromString(todate.getText().toString());
                if (secondDate.before(firstDate)) {
                    Toast.makeText(AttendanceActivity.this, "Check-in Date should be before Check-out Date", Toast.LENGTH_LONG).show();
                    return false;
                }
                else if(fromdate.getText().toString().equals(todate.getText().toString())) {
                    // Times must be in HH:mm; any other text raises ParseException, which fails
                    // the check.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                    // Only a strictly later in time fails, e.g. in 09:00 and out 08:30 on the same
                    // day. Equal times pass by falling through to the final return.
                    if (timeFormat.parse(fromtime.getText().toString()).compareTo(timeFormat.parse(totime.getText().toString())) > 0) {

                        Toast.makeText(AttendanceActivity.this, "Out time should be greater than In time", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                else {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
