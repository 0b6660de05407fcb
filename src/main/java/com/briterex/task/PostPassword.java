/*
 * Sends a password change as a form-encoded POST to UpdatePassword on a background thread and
 * reports the outcome on the default EventBus. Only the user number, as "No_", and the new
 * password, as "PASSWORD", go into the form. A reply containing "Success" posts "postpwd". Any
 * other reply, or any exception at all, posts "postpwdnot". The client is shut down on every path.
 */
package com.briterex.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;

public class PostPassword extends AsyncTask<Void, Void, Void> {

	private String oldpwd, newpwd, userid;
	private String TAG = "Postpassword";

	public PostPassword(String oldpwd, String newpwd, String userid) {
		this.oldpwd = oldpwd;
		this.newpwd = newpwd;
		this.userid = userid;
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		// Sets only the connect timeout, 3000 ms; a slow reply is bounded by the client's default
		// read timeout.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpPost post = new HttpPost(Constant.Base_Url + "UpdatePassword");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("No_", userid));
		nameValuePairs.add(new BasicNameValuePair("PASSWORD", newpwd));
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			HttpResponse httpResponse = client.execute(post);
			String result = EntityUtils.toString(httpResponse.getEntity());
			Log.d("PostData", "Post password " + result);
			// The raw reply is tested, without the quote stripping the other tasks do, and the
			// match is case-sensitive, so "SUCCESS" alone would count as failure.
			if (result.contains("Success")) {
				EventBus.getDefault().post("postpwd");
				Log.d(TAG, "doInBackground: result = " + result);
			} else {
				EventBus.getDefault().post("postpwdnot");
				Log.d(TAG, "doInBackground: error = " + result);
			}

		} catch (Exception e) {
			EventBus.getDefault().post("postpwdnot");
			Log.d("PostData", "EXception===================== " + e.toString());
		} finally {
			// Releases the client's connections whether the request succeeded, failed or threw.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
