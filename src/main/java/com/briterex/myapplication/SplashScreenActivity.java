/*
 * Shows an animated splash screen, then decides where the app goes by comparing the installed
 * version name with the latest version name kept in shared preferences. One handler runs the
 * version check after 4.4 seconds, while a second handler schedules the text expand and the
 * shimmer, and onDestroy drops whatever is still queued on both. When online, GetVersionInfo
 * fetches the version list in the background, getversion writes it to preferences, and
 * onPostExecute reads preferences again to choose a route; when offline, the cached value is used
 * directly. A match leads to login or the dashboard, a mismatch leads to the store prompt, and no
 * value leads to the settings prompt, whose return runs the same check again.
 */
package com.briterex.myapplication;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.cunoraz.gifview.library.GifView;
import com.net.timesheetapp.R;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.briterex.Util;
import com.briterex.net.HttpRequest;
import com.briterex.task.Constant;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity
{
    View welcome;
    Shimmer shimmer;
    ShimmerTextView splashwlcm;
    GifView gifView;
    /**
     * Saved credentials read from preferences; only whether both are empty matters, in gotonext.
     */
    private String user,pass;
    private SharedPreferences preferences;
    private String currentversion ="";
    private String  latestversion="";
    /**
     * Raw bytes of the last version response, decoded to JSON in getversion.
     */
    private byte[] response;
    private Handler handler, animationHandler;
    /**
     * Kept as a field so onActivityResult can post the same check again.
     */
    private Runnable versionCheck;

    @Override
    protected void create(Bundle savedInstanceState)
    {
        setContentView(R.layout.splash_screen_activity);

        gifView = (GifView) findViewById(R.id.splashgif);
        gifView.play();
        welcome = findViewById(R.id.splashtxt);
        splashwlcm = (ShimmerTextView)findViewById(R.id.splashwelcome);
        shimmer = new Shimmer();
        handler = new Handler();
        animationHandler = new Handler();
        preferences = getSharedPreferences(Constant.prefname, MODE_PRIVATE);
        user = preferences.getString("useridswitch", "");
        pass = preferences.getString("passwordswitch", "");
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Versions are compared as plain strings, so "1.2" against "1.2.0" counts as a mismatch
        // and sends the user to the store prompt.
        currentversion = pInfo.versionName;
        Log.d("Splash", "Current Version===============> "+currentversion);

        // After 4400 ms the GIF stops and a route is chosen; the runnable is stored in
        // versionCheck in the same statement.
        handler.postDelayed(versionCheck = new Runnable()
        {
            @Override
            public void run() {
                gifView.pause();
                // This cached value is used only on the offline branch; the online branch reads
                // preferences again after the fetch.
                latestversion = preferences.getString(Constant.version_key,"");
                if(isNetworkAvailable()) {
                    new GetVersionInfo().execute();
                }
                else{
                    // Offline with a cached value, the check still runs, so a device that fetched
                    // once can start without network; with no cached value there is nothing to
                    // compare against.
                    if(!latestversion.isEmpty()){
                        if(currentversion.equals(latestversion)){
                            gotonext();
                        }else{
                            gotoplaystore();
                        }
                    }else{
                        gotosettings();
                    }
                }
            }
        }, 4400);
        // The timeline is: text expands at 1000 ms, shimmer starts at 2000 ms, version check runs
        // at 4400 ms.
        animationHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
               expand(welcome);
            }
        }, 1000);
        animationHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                shimmer.setRepeatCount(0).start(splashwlcm);
            }
        }, 2000);
    }


    private void gotosettings() {
        Util.showOKAlert(SplashScreenActivity.this, "Please Enable Internet connection in Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request code 1 brings the user back to onActivityResult, which checks again.
                startActivityForResult(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS), 1);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Posted without delay, so returning from settings runs the whole check at once,
            // including the network test.
            handler.post(versionCheck);
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash screen cancels the timed steps that have not run yet.
        handler.removeCallbacksAndMessages(null);
        animationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void gotonext()
    {
        // Login is shown only when both stored strings are empty; one saved value is enough to go
        // to the dashboard.
        if (user.equals("") && pass.equals("")) {
            Util.pushwithFinish(SplashScreenActivity.this, LoginActivity.class);
        } else {
            Util.pushwithFinish(SplashScreenActivity.this, Dashboard.class);
        }
        finish();
    }

    private void gotoplaystore()
    {
        // Yes opens the store listing through the market scheme and falls back to the web address
        // when no app handles it; both buttons then finish the splash screen, so No closes it
        // without going on.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please Update to the Latest Version")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Runs getversion off the main thread; the result travels through preferences, not through the
     * returned value, which is always null.
     */
    class GetVersionInfo extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // getversion catches IO and JSON errors itself; this catch covers any other
                // exception so onPostExecute still runs.
                getversion();

            } catch (Exception e) {
                Log.d("Splash", "doInBackground: error ============> \n\n" + e.getMessage());
            }
            return null;
        }
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // A splash screen the user has left decides nothing.
            if (isFinishing()) {
                return;
            }
            // This reads the value getversion() stored. If the fetch failed, it gets the earlier
            // cached value or "". With no value there is nothing to compare against, as offline.
            latestversion =   preferences.getString(Constant.version_key,"");

            if (latestversion.isEmpty()) {
                gotosettings();
            } else if(currentversion.equals(latestversion)){
                gotonext();
            }else{
                Log.d("Splash", "latest Version===============> "+latestversion);
                gotoplaystore();
            }
            Log.d("spinner", "onPreExecute: stopped");
        }
    }

    /**
     * Each array element overwrites the same preference key, so the last versionNumber wins: for
     * [{"versionNumber":"1.0"},{"versionNumber":"1.1"}] the stored value is "1.1". An empty array
     * or a failed request leaves the earlier value in place.
     */
    private void getversion()
    {
        try
        {
            response = HttpRequest.getPage(Constant.Base_Url+Constant.version_url);
            JSONArray responseArray= new JSONArray(new String(response));
            if(responseArray.length() >0)
            {
                for(int i=0;i<responseArray.length();i++)
                {
                    JSONObject obj = responseArray.getJSONObject(i);
                    String latest_version = obj.getString("versionNumber");
                    editor.putString(Constant.version_key,latest_version);
                    // commit writes synchronously on this background thread, so the value is in
                    // place before onPostExecute reads it.
                    editor.commit();
                }
            }
            Log.d("TimeSheetActivity", "response"+responseArray);

        }catch (IOException | JSONException e)  {
            e.printStackTrace();
        }
    }
}
