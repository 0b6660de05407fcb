/*
 * Sends one timesheet entry to the server's PostJournalLine endpoint as a URL-encoded form POST on
 * a background thread, and reports the outcome through EventBus as the plain string events
 * "timesheet" or "timesheetnot". The constructor captures the entry fields, reads the signed-in
 * user id from the shared preferences file named by Constant.prefname, and takes the
 * DatabaseConnection singleton. doInBackground then posts the form and, on success, calls
 * updatetime with the stored id so the local record reflects the upload. The task returns no
 * value, so subscribers learn the result only through the posted strings.
 */
package com.briterex.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.briterex.DatabaseConnection;
import com.briterex.myapplication.BaseActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;

public class PostTimesheetData extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "PostTimeSheetData";
    /**
     * The entry fields are sent as form values without change; resource is not a constructor
     * argument but is filled from preferences.
     */
    private String date, client, project, task, description, detail_Description, duration, work_Type, resource;
    BaseActivity ctx;
    SharedPreferences preferences;
    DatabaseConnection databaseConnection;
    /**
     * Local row key, used only to mark the record through updatetime after a successful post.
     */
    String id;

    public PostTimesheetData(BaseActivity ctx, String date, String client, String project, String task,
                             String description, String detail_Description, String duration, String work_Type, String id, Context context) {
        this.ctx = ctx;
        this.date = date;
        this.client = client;
        this.project = project;
        this.task = task;
        this.description = description;
        this.detail_Description = detail_Description;
        this.duration = duration;
        this.work_Type = work_Type;
        preferences = ctx.getSharedPreferences(Constant.prefname, Context.MODE_PRIVATE);
        // If no "userid" was saved, Resource_Id is still sent, as an empty string.
        resource = preferences.getString("userid", "");
        databaseConnection = DatabaseConnection.getInstance(context);
        this.id=id;
    }

    @Override
    protected Void doInBackground(Void... params) {

        String responseBody;

        // Each run builds its own client and releases it in the finally block below.
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        // The 3000 ms limit applies to opening the connection; no read timeout is set here.
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpPost httppost = new HttpPost(Constant.Base_Url + "PostJournalLine");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Date", date));
        // this.client is needed because the local HttpClient variable named client shadows the
        // field.
        nameValuePairs.add(new BasicNameValuePair("Client_Id", this.client));
        nameValuePairs.add(new BasicNameValuePair("Project_Id", project));
        nameValuePairs.add(new BasicNameValuePair("Task_Id", task));
        nameValuePairs.add(new BasicNameValuePair("Description", description));
        nameValuePairs.add(new BasicNameValuePair("Detail_Description", detail_Description));
        nameValuePairs.add(new BasicNameValuePair("Duration", duration));
        nameValuePairs.add(new BasicNameValuePair("Resource_Id", resource));
        nameValuePairs.add(new BasicNameValuePair("Work_Type_Id", work_Type));


        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            HttpResponse response = client.execute(httppost);
            responseBody = EntityUtils.toString(response.getEntity());
            Log.d("PostData", "Post Timesheet" + responseBody);
            // Success means the body contains "SUCCESS" anywhere, case-sensitive. Any other body,
            // or a network exception, posts "timesheetnot" and leaves the row unmarked.
            if (responseBody.contains("SUCCESS")) {
                EventBus.getDefault().post("timesheet");
                Log.d(TAG, "doInBackground: success = " + responseBody);
                databaseConnection.updatetime(id);
            } else {
                EventBus.getDefault().post("timesheetnot");
                Log.d(TAG, "doInBackground: error = " + responseBody);
            }
        } catch (ClientProtocolException e) {
            EventBus.getDefault().post("timesheetnot");
            e.printStackTrace();
        } catch (IOException e) {
            EventBus.getDefault().post("timesheetnot");
            e.printStackTrace();
        } finally {
            // Runs after success, a non-success body, or a network exception alike, once the body
            // has been read or the call has failed.
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void avoid) {
        // With Void as the result type, avoid is always null, so this log line only marks that the
        // task finished.
        super.onPostExecute(avoid);
        Log.d("PostData", "Post Timesheet" + avoid);
    }

}
