/*
 * Uploads one daily-schedule entry as a form-encoded POST to PostSchedule on a background thread
 * and reports the outcome as a String event on the default EventBus. The constructor stores the
 * entry fields, the resource number and the local row id, and gets a DatabaseConnection from the
 * context. doInBackground adds a fixed date in front of both times and always sends Status "0". A
 * reply containing "SUCCESS" posts "dailyschedule" and calls updatedaily(id). Any other reply, or
 * a protocol or I/O error, posts "dailyschedulenot".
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

public class PostDailySchedule extends AsyncTask<Void, Void, Void> {

	/**
	 * The field client holds the client id text; inside doInBackground a local HttpClient with the
	 * same name hides it, which is why the form uses this.client.
	 */
	private String fromdate,todate,fromtime,totime,client,project,title,descp,work,userid,id;
	SharedPreferences preferences;
	private byte[] response;
	private static final String TAG = "PostdailyscheduleData";
	DatabaseConnection databaseConnection;

	/**
	 * reso is the resource number sent as "Resource No_"; the caller must pass the arguments in
	 * this exact order because all but ctx are plain Strings.
	 */
	public PostDailySchedule(Context ctx,String from,String to,String frtime, String ttime, String clientid,String pro,String worktype,String tit,String des,String reso,String id) {
		client = clientid;
		fromdate = from;
		totime = ttime;
		todate = to;
		fromtime = frtime;
		work = worktype;
		project=pro;
		title=tit;
		descp=des;
		userid=reso;
		this.id=id;
		databaseConnection=DatabaseConnection.getInstance(ctx);
	}

	protected Void doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpPost post = new HttpPost(Constant.Base_Url + "PostSchedule");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Keys must match the endpoint exactly; "FromDate" has no space while "To Date" does.
		nameValuePairs.add(new BasicNameValuePair("FromDate", fromdate));
		nameValuePairs.add(new BasicNameValuePair("To Date", todate));
		// Prefixes each time with a fixed date so the server receives a full date-time, for
		// example fromtime "09:30" is sent as "1900-01-01 09:30".
		nameValuePairs.add(new BasicNameValuePair("From Time", "1900-01-01 "+ fromtime));
		nameValuePairs.add(new BasicNameValuePair("To Time", "1900-01-01 "+totime));
		// this.client is required here; plain client would refer to the local HttpClient.
		nameValuePairs.add(new BasicNameValuePair("Client Id", this.client));
		nameValuePairs.add(new BasicNameValuePair("Project Id", project));
		nameValuePairs.add(new BasicNameValuePair("Title", title));
		nameValuePairs.add(new BasicNameValuePair("Description", descp));
		nameValuePairs.add(new BasicNameValuePair("WorkType", work));
		nameValuePairs.add(new BasicNameValuePair("Resource No_", userid));
		nameValuePairs.add(new BasicNameValuePair("Status","0"));
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			HttpResponse httpResponse = client.execute(post);
			String result = EntityUtils.toString(httpResponse.getEntity());
			Log.d("PostData", "Post Dailyschedule " + result);
			String r = result.replace("\"", "");
			// Case-sensitive substring test on the reply with quotes removed, so any reply text
			// that includes "SUCCESS" counts as success.
			if(r.contains("SUCCESS")) {
				EventBus.getDefault().post("dailyschedule");
				Log.d(TAG, "doInBackground: resule = " + r);
				// The local row is marked only after the success event is posted and only on this
				// branch.
				databaseConnection.updatedaily(id);
			} else{
				EventBus.getDefault().post("dailyschedulenot");
				Log.d(TAG, "doInBackground: error = " + result);
			}


		} catch (ClientProtocolException e) {
			EventBus.getDefault().post("dailyschedulenot");
			e.printStackTrace();
		} catch (IOException e) {
			EventBus.getDefault().post("dailyschedulenot");
			e.printStackTrace();
		} finally {
			// Releases the HTTP connections on every path, including after exceptions.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void dummy) {
		super.onPostExecute(dummy);
		Log.d("PostData", "Post Dailyschedule " + dummy);
	}
}
