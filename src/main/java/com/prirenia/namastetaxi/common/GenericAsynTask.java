/*
 * Runs one server call off the main thread and reports the reply to a TaskListener. The
 * constructor chosen picks the call: a parameter list gives a POST, no parameters give a GET, and
 * a file or JSON object gives a multipart upload. An optional progress dialog covers the call, and
 * onPostExecute routes a non-empty reply to onSuccess and anything else to onFailure.
 */
package com.prirenia.namastetaxi.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericAsynTask extends AsyncTask<String, Void, String> {

	private String dialogMsg = "";
	private ProgressDialog pd;
	private Context context;
	private String  url = "";
	private String filename = "";
	/**
	 * Left null by the multipart constructor and by callers passing null, which makes
	 * doInBackground use a GET.
	 */
	private List<NameValuePair> param = null;
	private File file = null;
	private JSONObject obj = null;
	private TaskListener taskListener;

	public GenericAsynTask(String dialogMsg, Context context, String  url, List<NameValuePair> params){
		this.dialogMsg = dialogMsg;
		this.context = context;
		this.url = url;
		this.param = params;
	}

	public GenericAsynTask(String dialogMsg, Context context, String  url, String filename, File file, JSONObject obj){
		this.dialogMsg = dialogMsg;
		this.context = context;
		this.url = url;
		this.file = file;
		this.obj = obj;
		this.filename = filename;
	}

	@Override
	protected void onPreExecute() {
		// A null or empty message means no dialog is shown.
		if(dialogMsg != null && !dialogMsg.equals("")){
			pd = ProgressDialog.show(context, "", dialogMsg);
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String response = "";
		// The multipart path is taken when either file or obj is set.
		if(file == null && obj == null){
			if(param != null)
				response = Connection.serverCallPost(url, param);
			else
				response = Connection.serverCallGet(url);
		}else{
			try {
				// Any exception is only logged and leaves the response empty, which later counts
				// as a failure.
				response = Connection.saveMultiPartData(url, filename, file, obj);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return response;
	}
	
	@Override
	protected void onPostExecute(String result) {
		Log.v("result----", result+">>>");
		// setOnTaskListener must be called before the task runs, because the listener is used here
		// without a null check.
		if(result != null && !result.equals("")){
			taskListener.onSuccess(result);
		}else{
			taskListener.onFailure(result);
		}
		// The dialog is dismissed after the listener returns.
		if(pd != null)
			pd.dismiss();
		
	}
	
	public void setOnTaskListener(TaskListener listener){
		taskListener = listener;
	}
	
	public interface TaskListener{
		void onSuccess(String result);
		void onFailure(String result);
	}
}
