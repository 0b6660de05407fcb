/*
 * Home screen that routes the user to the other screens and refreshes local reference tables from
 * the server. On create it wires the views and listeners, then starts Retrievedata when online,
 * which runs getmaster, getcasemaster and getWorktype in that order off the UI thread; each
 * replaces one table through databaseConnection. The import button opens a folder picker, and
 * onActivityResult uses the flag field to choose between importDB and exportDB for the chosen
 * folder. A bandwidth listener is registered in onResume and removed in onPause, and it writes the
 * latest quality into a field that Sampling reads to decide whether to retry.
 */
package com.briterex.myapplication;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.card.MaterialCardView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.net.timesheetapp.R;
import com.briterex.DatabaseConnection;
import com.briterex.Main;
import com.briterex.Util;
import com.briterex.net.HttpRequest;
import com.briterex.task.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import lib.folderpicker.FolderPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends BaseActivity {
    private MaterialCardView timesheet, assigntask, logout, leavebtn, dailyschedule, changepwd, attendance, casemanagement, dev, reports, close;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Raw body of the most recent fetch; the three fetch methods overwrite it in turn, so it only
     * holds the last download.
     */
    private byte[] response;
    SharedPreferences sharedPreferences;
    private Button exportdb, importdb;
    private LinearLayout last;
    private String mURL = "https://www.google.com/";
    private ConnectionChangedListener mListener;
    private ConnectionClassManager mConnectionClassManager;
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    /**
     * Counts Sampling retries; doInBackground stops starting new tasks once this reaches 10.
     */
    private int mTries = 0;
    /**
     * Written by ConnectionChangedListener; while it stays UNKNOWN, Sampling keeps starting new
     * tasks.
     */
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
    /**
     * Path string returned by the folder picker, read by importDB and exportDB after a result
     * comes back.
     */
    private String folderLocation;
    private final int SDCARD_PERMISSION = 1;
    private final int FOLDER_PICKER_CODE = 2;
    private final int FILE_PICKER_CODE = 3;
    /**
     * Chooses the picker follow-up in onActivityResult: 0 runs exportDB, 1 runs importDB, and -1
     * (the start value) runs neither.
     */
    private int flag = -1;

    @Override
    @SuppressLint("NewApi")
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.dashboard_activity);

        init();
        initlisteners();
        initloader();

        // When offline, the download is not retried later on its own; the user must pull to
        // refresh after enabling data.
        if (isNetworkAvailable()) {
            new Retrievedata().execute();
        } else {
            Util.showOKAlert(Dashboard.this, "Please Enable Internet connection in Settings",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 0 matches nothing in onActivityResult, so returning
                            // from settings does not start a download.
                            startActivityForResult(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS), 0);
                        }
                    });
        }

        // Developer tools are only shown to these user ids
        if (userid.equals("X1001") || userid.equals("X1002")) {
            last.setVisibility(View.VISIBLE);
            dev.setVisibility(View.VISIBLE);
        } else {
            last.setVisibility(View.GONE);
            dev.setVisibility(View.INVISIBLE);
        }

    }

    private void initlisteners() {
        timesheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, TimeSheetActivity.class);
                startActivity(intent);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showExitAlert(Dashboard.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        });

        assigntask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, AssignTaskActivity.class);
                startActivity(intent);
            }
        });

        dailyschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, DailyScheduleActivity.class);
                startActivity(intent);
            }
        });

        leavebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, LeaveScheduleActivity.class);
                startActivity(intent);
            }
        });

        changepwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, PasswordChangeActivity.class);
                startActivity(intent);
            }
        });

        reports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, ReportsActivity.class);
                startActivity(intent);
            }
        });

        attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, AttendanceActivity.class);
                startActivity(intent);
            }
        });


        casemanagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, CaseManagementActivity.class);
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (isNetworkAvailable()) {
                    new Retrievedata().execute();
                } else {
                    Toast.makeText(Dashboard.this, "You are Offline!!!",
                            Toast.LENGTH_SHORT).show();
                }
                // The spinner is cleared at once because Retrievedata shows its own loader for the
                // download's progress.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        dev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.pushNext(Dashboard.this, DeveloperActivity.class);
            }
        });

        exportdb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export opens the Main screen rather than the folder picker, so flag is never set
                // to 0 here.
                Util.pushNext(Dashboard.this, Main.class);
            }
        });
        importdb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent chooserIntent = new Intent(Dashboard.this, FolderPicker.class);
                // Must be set before the picker starts, because onActivityResult reads it only
                // after the picker returns.
                flag = 1;
                startActivityForResult(chooserIntent, FOLDER_PICKER_CODE);
            }
        });


        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next screen is pushed before finish, and the stored switch credentials are
                // blanked and committed synchronously, so the login screen reads cleared values.
                Util.pushNext(Dashboard.this, LoginActivity.class);
                editor.putString("passwordswitch", "");
                editor.putString("useridswitch", "");
                editor.commit();
                // Clears the local database content on logout.
                databaseConnection.cleardata();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests, such as the settings screen launched with code 0, and
        // cancelled picks are ignored.
        if (requestCode == FOLDER_PICKER_CODE && resultCode == RESULT_OK) {
            // The picker returns the folder path under the extra key "data"; this line assumes
            // that extra is present whenever the result is RESULT_OK.
            folderLocation = data.getExtras().getString("data");
            if (flag == 0) {
                exportDB(DatabaseConnection.DATABASE_NAME);
            } else if (flag == 1) {
                importDB(DatabaseConnection.DATABASE_NAME);
            }
            Log.i("folderLocation", folderLocation);
        }
    }

    @Override
    public void onBackPressed() {
        Util.showExitAlert(Dashboard.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }


    private void importDB(String dbName) {
        // The trailing separator does not change the folder that File resolves to.
        File folder = new File(folderLocation + File.separator);
        // The source is <picked folder>/TSACX.db. The picked folder itself is not searched for
        // subfolders. The target is the file the app opens.
        File sourceDB = new File(folder, dbName);
        File appDB = getDatabasePath(dbName);

        // The file is copied beside the database first. Only a whole copy replaces it: the app's
        // connection is closed and the current file removed, so the next query opens the import.
        File importedDB = new File(appDB.getPath() + ".import");
        // If copydata throws, the live database is never closed or touched; only the partial copy
        // is removed.
        try {
            copydata(sourceDB, importedDB);
            // The connection is closed before the file is deleted so no open handle still points
            // at the replaced file.
            databaseConnection.close();
            appDB.delete();
            importedDB.renameTo(appDB);
            Toast.makeText(Dashboard.this, "Copied!!!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            importedDB.delete();
            e.printStackTrace();
            Log.d("Dashboard", "importDB: error =========" + e.getMessage());
            Toast.makeText(Dashboard.this, "error = " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies a file or a whole directory tree from source to destination, recursing for each child
     * entry; plain files go through a 1 KB buffer. An empty source file yields an empty
     * destination file, and an existing destination file is overwritten.
     */
    public void copydata(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            if (!destination.exists()) {
                // mkdir creates only this one level; the parent of destination must already exist.
                destination.mkdir();
            }
            String files[] = source.list();
            for (int i = 0; i < source.listFiles().length; i++) {
                File src1 = new File(source, files[i]);
                File dest1 = new File(destination, files[i]);
                copydata(src1, dest1);
            }
        } else {
            // Both streams are closed by try-with-resources even when a read or write throws, and
            // the IOException still reaches the caller.
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(destination)) {

                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop; for example, a 2500-byte
                // file is written as 1024, 1024 and 452 bytes.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
        }
    }

    /**
     * Copies the app's database file into a DBBACKUP_ANDROID subfolder of the picked folder, but
     * only when external storage reports MEDIA_MOUNTED; otherwise it does nothing and shows no
     * message.
     */
    private void exportDB(String dbName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File backupFolder = new File(folderLocation + File.separator + "DBBACKUP_ANDROID" + File.separator);
            boolean success = true;
            if (!backupFolder.exists()) {
                // If the subfolder cannot be created, success is false and the copy is skipped
                // without any message.
                success = backupFolder.mkdir();
            }
            if (success) {
                File sd = Environment.getDataDirectory();
                // The source path is built by hand under the data directory as
                // data/<package>/databases/<name>, not taken from getDatabasePath as importDB
                // does.
                String currentDBPath = "/data/" + getApplicationContext().getPackageName() + "/databases/" + dbName;
                File currentDB = new File(sd, currentDBPath);
                File backupDB = new File(backupFolder, dbName);
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    // transferFrom copies src.size() bytes starting at position 0, so an existing
                    // backup file is replaced from its beginning.
                    dst.transferFrom(src, 0, src.size());
                    // This toast appears only after the copy has finished.
                    Toast.makeText(this, "Please wait", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(this, "error = " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so bandwidth callbacks arrive only while the
        // screen is in the foreground.
        mConnectionClassManager.remove(mListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mListener must already exist here; it is created in init, which runs from create.
        mConnectionClassManager.register(mListener);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void init() {
        timesheet = findViewById(R.id.timesheettxt);
        assigntask = findViewById(R.id.assigntask);
        swipeRefreshLayout = findViewById(R.id.pullToRefresh);
        close = findViewById(R.id.close);
        casemanagement = findViewById(R.id.casemanagement);
        reports = findViewById(R.id.reports);
        dailyschedule = findViewById(R.id.schedule);
        leavebtn = findViewById(R.id.leavebtn);
        sharedPreferences = getSharedPreferences(Constant.prefname, MODE_PRIVATE);
        changepwd = findViewById(R.id.changepwd);
        exportdb = findViewById(R.id.exportdb);
        importdb = findViewById(R.id.importdb);
        attendance = findViewById(R.id.attendancetxt);
        dev = findViewById(R.id.temp);
        logout = findViewById(R.id.logout);
        last = findViewById(R.id.lastll);
        // Both objects are singletons from getInstance; the sampler feeds measurements into the
        // manager that notifies mListener.
        mConnectionClassManager = ConnectionClassManager.getInstance();
        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
        Log.d("Dashboard", "init: bandwidth = " + mConnectionClassManager.getCurrentBandwidthQuality().toString());
        mListener = new ConnectionChangedListener();
        // Sets the header title; called after the views are found so the header can use the
        // inflated layout.
        initheader("Home");
    }

    /**
     * Downloads this user's master rows and replaces the Master table with them. The body is
     * parsed before the table is cleared, so a failed request or unparseable body leaves the old
     * rows in place. A missing key inside one object throws mid-loop, leaving only the rows
     * inserted before it.
     */
    private void getmaster() {
        try {
            // The user id is appended directly to the master URL as the final path part.
            response = HttpRequest.getPage(Constant.Base_Url + Constant.master_url + userid);
            JSONArray jsonArray = new JSONArray(new String(response));
            databaseConnection.DeleteTable("Master");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Keys contain spaces and fixed casing, such as "job Id"; getString throws
                    // JSONException if a key is absent.
                    String job = jsonObject.getString("job Id");
                    String task = jsonObject.getString("task Id");
                    String resource = jsonObject.getString("resource Id");
                    String resourcetxt = jsonObject.getString("resource");
                    String jobtxt = jsonObject.getString("job");
                    String segment = jsonObject.getString("segment Id");
                    String segmenttxt = jsonObject.getString("segment");
                    String producttxt = jsonObject.getString("product");
                    String client = jsonObject.getString("client Id");
                    String clienttxt = jsonObject.getString("client");
                    String project = jsonObject.getString("project Id");
                    String projecttxt = jsonObject.getString("project");
                    String tasktxt = jsonObject.getString("task");
                    String productid = jsonObject.getString("product Id");
                    // The argument order differs from the read order: task text follows resource
                    // text, and the product id comes before the product text.
                    databaseConnection.insertmaster(job, task, resource, resourcetxt, tasktxt, jobtxt, segment, segmenttxt, productid, producttxt, client, clienttxt,
                            project, projecttxt);
                }
            }
            Log.d("TimeSheetActivity", "response" + jsonArray);

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Rethrown unchecked so that Retrievedata's catch stops the later fetches and shows
            // the retry toast.
            throw new RuntimeException(e);
        }
    }

    /**
     * Same fetch, clear and insert pattern as getmaster, for the CaseMaster table. It runs only
     * after getmaster succeeds, so a Master failure leaves CaseMaster unchanged.
     */
    private void getcasemaster() {
        try {
            response = HttpRequest.getPage(Constant.Base_Url + Constant.casemaster_url + userid);
            JSONArray jsonArray = new JSONArray(new String(response));
            databaseConnection.DeleteTable("CaseMaster");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Case master keys use an uppercase "ID" ("job ID", "task ID"), unlike the
                    // "job Id" keys of the master feed.
                    String jobid = jsonObject.getString("job ID");
                    String jobdescription = jsonObject.getString("job Description");
                    String taskid = jsonObject.getString("task ID");
                    String taskdescription = jsonObject.getString("task Description");
                    String casespoc = jsonObject.getString("case SPOC");
                    databaseConnection.insertcasemaster(jobid, jobdescription, taskid, taskdescription, casespoc);
                }
            }
            Log.d("TimeSheetActivity", "response" + jsonArray);

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces the WorkType table. The URL takes no user id, so every user receives the same list.
     */
    private void getWorktype() {
        try {
            response = HttpRequest.getPage(Constant.Base_Url + Constant.worktype_url);
            JSONArray jsonArray = new JSONArray(new String(response));
            databaseConnection.DeleteTable("WorkType");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String work = jsonObject.getString("work");
                    // Values are read as work then work Id and passed to insertwork in that same
                    // order.
                    String workid = jsonObject.getString("work Id");
                    Log.d("TimeSheetActivity", work);
                    databaseConnection.insertwork(work, workid);

                }
            }
            Log.d("TimeSheetActivity", "response" + jsonArray);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the three fetches on a background thread between showing and hiding the loader. It
     * takes no parameters and returns no result.
     */
    class Retrievedata extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the loader is visible before any
            // network call starts.
            showloader();
        }

        @Override
        protected String doInBackground(String... s) {
            // Each fetch turns its own IOException or JSONException into a runtime failure, so a
            // failed download stops the rest and lands here. It hides the loader at once, and
            // onPostExecute hides it again.
            try {
                getmaster();
                getcasemaster();
                getWorktype();
            } catch (Exception e) {
                // doInBackground runs off the UI thread, so the loader and the toast must be
                // posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideloader();
                        Toast.makeText(Dashboard.this, "Data Not Downloaded...Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The null return value is passed to onPostExecute, which ignores it.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // This runs after both success and failure, because the catch swallows the exception
            // and doInBackground still returns normally.
            hideloader();
            Log.d("spinner", "onPreExecute: stopped");
        }
    }

    /**
     * Measures bandwidth while the task runs: sampling starts before the background step and stops
     * after it. While the quality is still UNKNOWN, each run starts another Sampling, up to 10
     * more in total, counted by mTries.
     */
    class Sampling extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // startSampling runs on the UI thread before doInBackground; stopSampling in
            // onPostExecute ends the same sampling window.
            mDeviceBandwidthSampler.startSampling();
            Log.d("Dashboard", "onPreExecute: activated bandwidth ==========>" + mConnectionClassManager.getCurrentBandwidthQuality().toString());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("Dashboard", "onPostExecute: bandwidth = " + mConnectionClass.toString());
            mDeviceBandwidthSampler.stopSampling();

        }

        @Override
        protected String doInBackground(String... strings) {
            // Retry for up to 10 times until we find a ConnectionClass.
            if ((mConnectionClass == ConnectionQuality.UNKNOWN) && (mTries < 10)) {
                mTries++;
                // Each new task has its own pre and post steps, so sampling is started and stopped
                // again for every retry.
                new Sampling().execute();
            }
            return null;
        }
    }

    /**
     * Receives quality changes from ConnectionClassManager while registered between onResume and
     * onPause.
     */
    private class ConnectionChangedListener implements ConnectionClassManager.ConnectionClassStateChangeListener {

        @Override
        public void onBandwidthStateChange(final ConnectionQuality bandwidthState) {
            // The field is written on the callback's thread and read later by Sampling to end its
            // retries.
            mConnectionClass = bandwidthState;
            // Only the logging is posted to the UI thread; the field assignment above it happens
            // immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("Dashboard", "onBandwidthStateChange: bandwidth = " + mConnectionClass.toString());
                }
            });
        }
    }
}
