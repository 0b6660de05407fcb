/*
 * Sends one locally stored case as a form-encoded POST to PostCaseMaster on a background thread
 * and signals the result through the default EventBus. The constructor copies the case fields and
 * the local row id and obtains the DatabaseConnection from the given context. doInBackground
 * always sends Status "0". When the reply contains "SUCCESS", it posts "casemanagement" and marks
 * the local row through updatecase(id). A reply without that text, or a protocol or I/O error,
 * posts "casemanagementnot" and leaves the row unchanged. onPostExecute only logs.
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

public class PostCaseManagement extends AsyncTask<Void, Void, Void> {

	/**
	 * Each field is sent under a form key of the same spelling, for example ReferenceNo_ as
	 * "ReferenceNo_".
	 */
	private String CaseDate,ReferenceNo_,Caller,JobID,TaskID,CaseTitle,CaseDescription,Priority,TargetDeliveryDate,CaseSPOC,id;
	SharedPreferences preferences;
	private byte[] response;
	private static final String TAG = "Postcasemanagement";
	DatabaseConnection databaseConnection;
	BaseActivity ctx;

	/**
	 * The argument order differs from the field order: date is the target delivery date and spoc
	 * the case SPOC, and both come after the priority.
	 */
	public PostCaseManagement(Context ctx,String casedate,String reference, String caller, String jobid, String taskid, String title, String description,  String prio, String date, String spoc,String id) {
		CaseDate = casedate;
		ReferenceNo_ = reference;
		Caller = caller;
		JobID = jobid;
		TaskID = taskid;
		CaseTitle = title;
		CaseDescription = description;
		Priority = prio;
		TargetDeliveryDate = date;
		CaseSPOC = spoc;
		databaseConnection=DatabaseConnection.getInstance(ctx);
		this.id=id;
	}

	protected Void doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpPost post = new HttpPost(Constant.Base_Url + "PostCaseMaster");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("CaseDate", CaseDate));
		nameValuePairs.add(new BasicNameValuePair("ReferenceNo_", ReferenceNo_));
		nameValuePairs.add(new BasicNameValuePair("Caller", Caller));
		nameValuePairs.add(new BasicNameValuePair("JobID", JobID));
		nameValuePairs.add(new BasicNameValuePair("TaskID", TaskID));
		nameValuePairs.add(new BasicNameValuePair("CaseTitle",CaseTitle));
		nameValuePairs.add(new BasicNameValuePair("CaseDescription", CaseDescription));
		nameValuePairs.add(new BasicNameValuePair("Priority", Priority));
		nameValuePairs.add(new BasicNameValuePair("TargetDeliveryDate", TargetDeliveryDate));
		nameValuePairs.add(new BasicNameValuePair("CaseSPOC", CaseSPOC));
		// Every case is submitted with Status "0", whatever the caller holds.
		nameValuePairs.add(new BasicNameValuePair("Status","0"));
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			HttpResponse httpResponse = client.execute(post);
			String result = EntityUtils.toString(httpResponse.getEntity());
			Log.d("PostData", "Post Case Management " + result);
			String r = result.replace("\"", "");
			// The match is case-sensitive after quote removal, so a reply containing "Success" but
			// not "SUCCESS" takes the failure branch.
			if (r.contains("SUCCESS")) {
				// The event is posted before updatecase runs, so a subscriber may see it before
				// the local row is marked.
				EventBus.getDefault().post("casemanagement");
				Log.d(TAG, "doInBackground: result = " + r);
				databaseConnection.updatecase(id);
			} else {
				EventBus.getDefault().post("casemanagementnot");
				Log.d(TAG, "doInBackground: error = " + result);
			}
		} catch (ClientProtocolException e) {
			EventBus.getDefault().post("casemanagementnot");
			e.printStackTrace();
		} catch (IOException e) {
			EventBus.getDefault().post("casemanagementnot");
			e.printStackTrace();
		} finally {
			// Shuts the connection manager down on success, failure and exception alike.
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
