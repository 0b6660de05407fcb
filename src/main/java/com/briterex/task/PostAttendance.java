/*
 * Sends one attendance record as a form-encoded POST to the PostAttendance endpoint on a
 * background thread and reports the outcome as a String event on the default EventBus. The
 * constructor captures the check-in and check-out values, the local row id, and the resource
 * number from BaseActivity.userid at construction time. doInBackground reads the reply and picks a
 * branch by which keyword it contains. It then either posts "attn", updates the local row from
 * parsed reply text and posts "attnnot", deletes the local row and posts a built message, or posts
 * "attnfail".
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

public class PostAttendance extends AsyncTask<Void, Void, Void> {

	private String checkindate, checkintime, workspace, checkoutdate, checkouttime, resource;
	SharedPreferences preferences;
	private byte[] response;
	private static final String TAG = "PostAttendance";
	DatabaseConnection databaseConnection;
	String id;

	public PostAttendance(String checkindate, String checkoutdate, String checkintime, String checkouttime, String workspace, String id,Context context) {
		this.checkindate = checkindate;
		this.checkintime = checkintime;
		this.workspace = workspace;
		this.checkoutdate = checkoutdate;
		this.checkouttime = checkouttime;
		// Read once when the task is created, so a later change to BaseActivity.userid does not
		// affect this request.
		resource=BaseActivity.userid;
		databaseConnection=DatabaseConnection.getInstance(context);
		this.id=id;
	}

	protected Void doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		// Only the connection timeout is set, to 3000 ms; the socket read timeout stays at the
		// client default.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpPost post = new HttpPost(Constant.Base_Url + "PostAttendance");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Form keys containing spaces are sent as written and URL-encoded by UrlEncodedFormEntity,
		// so they must match the server's field names exactly.
		nameValuePairs.add(new BasicNameValuePair("From Date", checkindate));
		nameValuePairs.add(new BasicNameValuePair("From Time", checkintime));
		nameValuePairs.add(new BasicNameValuePair("Work Place", workspace));
		nameValuePairs.add(new BasicNameValuePair("To Date", checkoutdate));
		nameValuePairs.add(new BasicNameValuePair("To Time", checkouttime));
		nameValuePairs.add(new BasicNameValuePair("Resource No_", resource));
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			HttpResponse httpResponse = client.execute(post);
			String result = EntityUtils.toString(httpResponse.getEntity());
			Log.d("PostData", "Post Attendance " + result);
			// Quotes are stripped first so that the fixed substring offsets below count from the
			// first character of the message text.
			String r= result.replace("\"", "");
			// The checks run in order, so a reply containing both "Successfully" and "Submitted"
			// takes only the first branch.
			if (r.contains("Successfully")){
				EventBus.getDefault().post("attn");
				Log.d(TAG, "doInBackground: result = " + r);
			}else if (r.contains("Submitted")){
				// Reads fixed positions: characters 10–19 become the date with slashes turned into
				// dashes, 21–25 the time, and 30 a single character. A reply shorter than 31
				// characters makes substring throw StringIndexOutOfBoundsException, which neither
				// catch block handles.
				String date = r.substring(10, 20).replace("/","-");
				String time = r.substring(21, 26);
				String no = r.substring(30, 31);
				Log.d(TAG, "doInBackground: error = " + result);
				databaseConnection.updatecheckin(date,time,no,id);
				EventBus.getDefault().post("attnnot");
			}else if (r.contains("Already")){
				// The first 29 characters become the message head, characters 30–34 the time, and
				// the two are joined with " on ".
				String dateTime = r.substring(0,29).replace("/","-");
				String time = r.substring(30,35);
				String mess = dateTime + " on " + time;
				Log.d(TAG, "doInBackground: event=========> "+mess);
				databaseConnection.deleteattendance(id);
				EventBus.getDefault().post(mess);
			}else {
				EventBus.getDefault().post("attnfail");
				Log.d(TAG, "doInBackground: error = " + result);
			}
		} catch (ClientProtocolException e) {
			EventBus.getDefault().post("attnfail");
			e.printStackTrace();
		} catch (IOException e) {
			EventBus.getDefault().post("attnfail");
			e.printStackTrace();
		} finally {
			// Runs on every path, so the client's connections are released even after an
			// exception.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
