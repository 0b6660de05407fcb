/*
 * Sends HTTP GET and POST requests through Apache HttpClient and returns the whole response body
 * as a byte array. getDefault chooses the client per URL: for https it uses the pooled client
 * built by getHackedClient, and otherwise a plain DefaultHttpClient. Each request method then
 * executes its request, turns a non-200 status into an exception, drains the body with readStream
 * and shuts down the client's connection manager. The static TIMEOUT is the only value read across
 * calls, and only the getPage overloads and getRequestBytesGoogle apply it.
 */
package com.briterex.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/**
 * Static helpers over Apache HttpClient. Every call builds a new client and shuts it down when done,
 * and any status other than 200 becomes an IOException whose message is the status code.
 */
public class HttpRequest {
	/**
	 * Milliseconds used as both the connect timeout and the socket read timeout; 30000 is 30
	 * seconds. It is public and not final, so a change applies to every later request that reads
	 * it. The upload methods never set it and keep the client defaults.
	 */
	public static int TIMEOUT = 30000;

	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * Builds a client that speaks HTTP/1.1 with UTF-8 as the content charset. expect-continue is
	 * off, so a POST body is sent without waiting for a 100 Continue reply. http is registered on
	 * port 80 and https on port 443 with the default SSLSocketFactory. ThreadSafeClientConnManager
	 * lets the client hold more than one connection.
	 */
	public static DefaultHttpClient getHackedClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		params.setBooleanParameter("http.protocol.expect-continue", false);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		registry.register(new Scheme("https", sslSocketFactory, 443));

		ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(params, registry);
		DefaultHttpClient client = new DefaultHttpClient(mgr, params);

		return client;
	}

	/*method to read the data from the stream*/
	public static byte[] readStream(InputStream inStream)
			throws java.io.IOException {
		// Reads in chunks of up to 2048 bytes until read returns -1; a 5000-byte body could arrive
		// as 2048, 2048 and 904 bytes. The stream is not closed here; callers close it.
		byte buffer[] = new byte[2048];
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		int len = 0;
		while ( (len = inStream.read(buffer)) > 0)
			stream.write(buffer, 0, len);

		return stream.toByteArray();
	}

	/**
	 * Registers only the https scheme, so an http URL has no scheme to use with this client. The
	 * first DefaultHttpClient only supplies default params. SingleClientConnManager serves one
	 * connection at a time.
	 */
	protected static HttpClient getDefaultSSL(){
        DefaultHttpClient httpclient = new DefaultHttpClient();
        SchemeRegistry registry = new SchemeRegistry();
        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        registry.register(new Scheme("https", socketFactory, 443));
        SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);
        DefaultHttpClient httpClient = new DefaultHttpClient(mgr, httpclient.getParams());
        return httpClient;
	}
	/*Get default http client*/
	protected static HttpClient getDefault(String url) {
		// Upper-casing makes the scheme check case-insensitive. Every other URL, including plain
		// http, gets a default client. A null url throws NullPointerException.
		if (url.toUpperCase().startsWith("HTTPS://")){
		return getHackedClient();
		}
		else{
			return new DefaultHttpClient();
		}
	}

	/**
	 * Posts the file's raw bytes as application/octet-stream. pageID goes in a "method" header,
	 * and cookiesin, when not null, is sent unchanged as the Cookie header. No timeouts are set,
	 * so the client defaults apply. The finally block shuts down the connection manager on success
	 * and on failure alike.
	 */
	public static byte[] doPickUpload(String uri, File fl, String pageID, String cookiesin) throws Exception {
		HttpClient httpclient = getDefault(uri);
		try {

			HttpPost httppost = new HttpPost(uri);

			if(cookiesin!=null)
				httppost.setHeader("Cookie" , cookiesin);
	        httppost.setHeader("Content-Type", "application/octet-stream");

				httppost.setHeader("method", pageID );

			FileEntity fentity=new FileEntity(fl,"application/octet-stream");

			httppost.setEntity(fentity);

			HttpResponse resp;                 //Make the call to the API
			resp = httpclient.execute(httppost);

			//check to see if the upload succeeded
			int status = resp.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK)
				throw new IOException("" + status);
			InputStream is = resp.getEntity().getContent();
			byte res[] = HttpRequest.readStream(is);
			is.close();

			return res;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	/**
	 * isIdProof picks one of two content types, and that same value is used for the Content-Type
	 * header and for the file entity.
	 */
	public static byte[] doPickUpload(String uri, File fl, boolean isIdProof, String cookiesin) throws Exception {
		HttpClient httpclient = getDefault(uri);
		try {

			HttpPost httppost = new HttpPost(uri);

			if(cookiesin!=null)
				httppost.setHeader("Cookie" , cookiesin);

			String mimetype="application/img-default";
			if(isIdProof)
				 mimetype="application/img:idproof-default";

			httppost.setHeader("Content-Type", mimetype );

			FileEntity fentity=new FileEntity(fl,mimetype);

			httppost.setEntity(fentity);

			HttpResponse resp;                 //Make the call to the API
			resp = httpclient.execute(httppost);

			//check to see if the upload succeeded
			int status = resp.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK)
				throw new IOException("" + status);
			InputStream is = resp.getEntity().getContent();
			byte res[] = HttpRequest.readStream(is);
			is.close();

			return res;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends a GET request with TIMEOUT for both connecting and reading. A non-200 reply throws
	 * IOException whose message is just the code (for example "404"), so a caller can read the
	 * status from getMessage. The body is read fully before the finally block, because shutting
	 * down the manager closes the connection.
	 */
	public static byte[] getPage(String url) throws IOException {
		HttpClient httpClient = getDefault(url);     //get the default http client
		try {
			HttpParams httpParameters = httpClient.getParams();

			//set the timeout for the call
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

			HttpGet httpGet= new HttpGet(url);
			HttpResponse httpRes = httpClient.execute(httpGet);     //make the call


			int status = httpRes.getStatusLine().getStatusCode();
			//check to see if the request succeeded
			if (status != HttpStatus.SC_OK)
				throw new IOException("" + status);



			HttpEntity entity = httpRes.getEntity();
			InputStream is = entity.getContent( );
			//read the stream
			byte data[]=readStream(is);

			is.close();

			return data;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}


	/**
	 * POST with jsonData as the body, encoded as UTF-8. No Content-Type is set here, so
	 * StringEntity's default of text/plain applies.
	 */
	public static byte[] getPage(String url,String jsonData) throws IOException {
		HttpClient httpClient = getDefault(url);     //get the default http client
		try {
			HttpParams httpParameters = httpClient.getParams();

			//set the timeout for the call
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

			HttpPost httpPost= new HttpPost(url);
			httpPost.setEntity(new StringEntity(jsonData, "UTF-8"));
			HttpResponse httpRes = httpClient.execute(httpPost);     //make the call


			int status = httpRes.getStatusLine().getStatusCode();
			//check to see if the request succeeded
			if (status != HttpStatus.SC_OK)
				throw new IOException("" + status);



			HttpEntity entity = httpRes.getEntity();
			InputStream is = entity.getContent( );
			//read the stream
			byte data[]=readStream(is);

			is.close();

			return data;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Posts query as a UTF-8 body with Content-Type application/json and a fixed Referer header.
	 * Timeouts, the status check and body reading work as in getPage.
	 */
	public static byte[] getRequestBytesGoogle(String url, String query) throws IOException {
		HttpClient httpClient = getDefault(url);     //get the default http client
		try {
			HttpParams httpParameters = httpClient.getParams();

			//set the timeout for the call
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

			HttpPost httpPost= new HttpPost(url);

					httpPost.setHeader("Content-Type", "application/json");

			httpPost.setHeader("Referer", "client-site.example");
			StringEntity se = new StringEntity(query, "UTF-8");

			httpPost.setEntity(se);
			HttpResponse httpRes = httpClient.execute(httpPost);     //make the call


			int status = httpRes.getStatusLine().getStatusCode();
			//check to see if the request succeeded
			if (status != HttpStatus.SC_OK)
				throw new IOException("" + status);



			HttpEntity entity = httpRes.getEntity();
			InputStream is = entity.getContent( );
			//read the stream
			byte data[]=readStream(is);

			is.close();

			return data;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}



	/**
	 * An inner, non-static class whose two overrides only delegate to DefaultRedirectHandler, so
	 * it redirects exactly as the default handler does. Constructing one needs an HttpRequest
	 * instance.
	 */
	class RedirectHandlerEx    extends  DefaultRedirectHandler
	{
		public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
			return super.isRedirectRequested(response,context);
		}

		public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
			return super.getLocationURI(response,context);
		}
	}

}
