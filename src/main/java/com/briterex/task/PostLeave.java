/*
 * Submits one leave request as a form-encoded POST to PostLeave on a background thread and reports
 * the result as a String event on the default EventBus. The constructor takes the request fields,
 * the resource number, the local row id and a context for the DatabaseConnection. doInBackground
 * sends Status "0". On an exact "SUCCESS" reply it posts "leave" and calls updateleave(id).
 * Otherwise, or on a protocol or I/O error, it posts "leavenot" and leaves the local row as it
 * was.
 */
package com.briterex.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.briterex.DatabaseConnection;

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

public class PostLeave extends AsyncTask<Void, Void, Void> {

	private String date,days,leavetype,title,descp,userid,id;

	SharedPreferences preferences;
	private byte[] response;
	private static final String TAG = "Postleave";
	DatabaseConnection databaseConnection;
	/**
	 * The context comes last here, while the case and schedule tasks take it first; every other
	 * argument is a String, so order mistakes compile silently.
	 */
	public PostLeave(String date, String days, String leavetype, String title, String descp, String userid,String id,Context context) {
		this.date = date;
		this.days = days;
		this.leavetype = leavetype;
		this.title = title;
		this.descp = descp;
		this.userid=userid;
		databaseConnection=DatabaseConnection.getInstance(context);
		this.id=id;
	}

	protected Void doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		// Only the connection setup is limited to 3000 ms; reading the reply uses the client's
		// default socket timeout.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpPost post = new HttpPost(Constant.Base_Url + "PostLeave");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("Date", date));
			nameValuePairs.add(new BasicNameValuePair("Days", days));
			nameValuePairs.add(new BasicNameValuePair("Leave Type", leavetype));
			nameValuePairs.add(new BasicNameValuePair("Title", title));
			nameValuePairs.add(new BasicNameValuePair("Description", descp));
			// This task sends the resource number under "Resource_No_" with underscores, unlike
			// the spaced "Resource No_" used by the attendance and schedule posts.
			nameValuePairs.add(new BasicNameValuePair("Resource_No_", userid));
			nameValuePairs.add(new BasicNameValuePair("Status","0"));
			try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				HttpResponse httpResponse = client.execute(post);
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.d("PostData", "Post leave " + result);
				String r=result.replace("\"","");
				// An exact equality check after quote removal, unlike the contains checks in the
				// other tasks: a reply with extra text or whitespace around "SUCCESS" counts as
				// failure.
				if(r.equals("SUCCESS")) {
					EventBus.getDefault().post("leave");
					Log.d(TAG, "doInBackground: resule = " + r);
					// Runs only after the success event has been posted, so subscribers can react
					// before the local row changes.
					databaseConnection.updateleave(id);
				} else {
					EventBus.getDefault().post("leavenot");
					Log.d(TAG, "doInBackground: error = " + result);
				}

			} catch (ClientProtocolException e) {
				EventBus.getDefault().post("leavenot");
				e.printStackTrace();
			} catch (IOException e) {
				EventBus.getDefault().post("leavenot");
				e.printStackTrace();
			} finally {
				// Always shuts the client down, whichever branch or exception ran.
				client.getConnectionManager().shutdown();
			}
		return null;
	}
}
