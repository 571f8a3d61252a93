/*
 * Holds static network helpers: a connectivity check, GET and POST calls that return the response
 * body as a string, two ways to open a download stream, and a multipart upload. GET, POST and
 * download each create a fresh DefaultHttpClient with a 10000 ms (10 second) connect timeout. The
 * helpers differ on failure: some return an empty string, an exception message or null, and others
 * throw.
 */
package com.prirenia.namastetaxi.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connection {
	
	/**
	 * Returns true only when an active network exists and reports itself both connected and
	 * available.
	 */
	public static boolean checkConnection(Context ctx) 
	{
		ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);	
		NetworkInfo i = conMgr.getActiveNetworkInfo();
	
		return (i != null && i.isConnected() && i.isAvailable());
	}
	
	public static String serverCallGet(String Url) {
		// Only spaces are encoded, each becoming %20; other characters pass through unchanged.
		String url = Url.replaceAll(" ", "%20");
		Log.d("url---", url + ">>");
		HttpClient client = new DefaultHttpClient();
		// Sets only the connect timeout; reading the response has no limit set here.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout
		
		HttpGet post = null;

		String jsonstring = "";
		try {
			post = new HttpGet(url);
			HttpResponse response = client.execute(post);
			if (response != null) {
				InputStream in = response.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(in);
				// The buffer starts at 20 bytes and grows as the body is copied one byte at a
				// time.
				ByteArrayBuffer baf = new ByteArrayBuffer(20);

				int current = 0;

				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				// Bytes are decoded with the platform default charset.
				jsonstring = new String(baf.toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the exception's message, which may be null, is returned in place of a
			// body.
			jsonstring = e.getMessage();

		}
		return jsonstring;
	}

	/**
	 * Sends the pairs as a form-encoded POST body; any failure is only logged, and the result
	 * stays the empty string.
	 */
	public static String serverCallPost(String Url, List<NameValuePair> parameter) {
		
		Log.d("url---", Url + "");
		// The full parameter list, including ids, is written to the log.
		Log.v("parameter---", parameter.toString());
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout
		HttpPost post = null;
		String jsonstring = "";
		try {
			post = new HttpPost(Url);
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(parameter);
			post.setEntity(ent);
			HttpResponse response = client.execute(post);
			if (response != null) {
				InputStream in = response.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(in);
				ByteArrayBuffer baf = new ByteArrayBuffer(20);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				jsonstring = new String(baf.toByteArray());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonstring;

	}
	
	/**
	 * Returns the response stream still open, so the caller must read and close it; it returns
	 * null when the request fails.
	 */
	public static InputStream downloadFile(String url) {
		InputStream in = null;
		try {
			String url1 = url.replaceAll(" ", "%20");

			Log.d("url---", url1 + ">>");
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout

			HttpGet post = null;

			try {
				post = new HttpGet(url1);
				HttpResponse response = client.execute(post);
				if (response != null) {
					in = response.getEntity().getContent();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

		}
		return in;
	}

	/**
	 * Opens a GET that follows redirects and returns the stream only for a 200 response, otherwise
	 * null; a URL that is not HTTP raises IOException.
	 */
	public static InputStream OpenHttpConnection(String urlString)
			throws IOException {
		InputStream in = null;
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();

		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");

		HttpURLConnection httpConn = (HttpURLConnection) conn;
		httpConn.setAllowUserInteraction(false);
		httpConn.setInstanceFollowRedirects(true);
		httpConn.setRequestMethod("GET");

		httpConn.connect();

		if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			in = httpConn.getInputStream();
		}
		return in;
	}
	
	/**
	 * Builds a UTF-8 multipart POST with one string part per top-level key of obj, plus the file
	 * under the part name filename when a file is given. Errors propagate to the caller rather
	 * than being caught.
	 */
	public static String saveMultiPartData(String url, String filename,
			File file, JSONObject obj) throws JSONException,
			ClientProtocolException, IOException {
		Log.d("url===", url);
		Log.v("param===", obj.toString());
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postRequest = new HttpPost(url);
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null,
				Charset.forName("UTF-8"));// Normal String data
		JSONArray array = obj.names();
		for (int i = 0; i < array.length(); i++) {
			reqEntity.addPart(array.getString(i), new StringBody(obj
					.getString(array.getString(i))));
		}
		if (file != null) {
			FileBody bin = new FileBody(file);
			reqEntity.addPart(filename, bin);
		}

		postRequest.setEntity(reqEntity);
		HttpResponse response = httpClient.execute(postRequest);
		HttpEntity resEntity = response.getEntity();
		// Reads the whole response entity into one string.
		String response_str = EntityUtils.toString(resEntity);

		return response_str;
	}
}
