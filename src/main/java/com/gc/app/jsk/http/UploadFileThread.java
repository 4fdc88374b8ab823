/*
 * Uploads files together with form fields in one multipart POST on a worker thread and reports the
 * result to a Handler. When the JSON reply has op "00", obj is its ObjectKey and arg1 is 0.
 * Otherwise arg1 is -2 with a failure text, -1 after a protocol error, or -4 when the JSON is
 * invalid.
 */
package com.gc.app.jsk.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gc.app.common.app.JSKApplication;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileThread implements Runnable {

	Handler handler;

	// 存放Post请求参数
	Map<String, String> params;

	Map<String, File> files;
	String url;
	int what;
	String message = "";

	public UploadFileThread(String url,Handler handler,
			Map<String, String> params, Map<String, File> files, int what ) {
		this.handler = handler;
		this.params = params;
		this.files = files;
		this.url = url;
		this.what = what;
	}

	@Override
	public void run() {
		if (JSKApplication.isNetworkAvailable() == false) {
			// With no network this sends an empty message whose what is -3, not the caller's what.
			handler.sendEmptyMessage(-3);
		} else {
			Message msg = handler.obtainMessage();
			msg.what = what;
			try {
				String str = HttpRequest.uploadFileByPost(url, params, files);
				Log.v("url", url);
				if (params != null)
					Log.v("params", params.toString());

				String strJson = str;
				if (strJson == null) {
					msg.obj = "请求失败";
					msg.arg1 = -2;
				} else {
					Log.d("UploadFileThread-json=", strJson);
					JSONObject json = new JSONObject(strJson);
					// A missing op or ObjectKey field throws JSONException, which gives -4.
					if ("00".equals(json.getString("op"))) {
						msg.obj = json.getString("ObjectKey");
						msg.arg1 = 0;
					} else {
						msg.obj = "请求失败";
						msg.arg1 = -2;
					}
				}

			} catch (ClientProtocolException ex) {
				ex.printStackTrace();
				msg.arg1 = -1;

			} catch (JSONException e) {
				msg.arg1 = -4;
			} catch (IOException e) {
				msg.obj = "io流异常";
				msg.arg1 = -2;
			}
			// Once the network check passes, exactly one message is sent after the request.
			handler.sendMessage(msg);
		}

	}
}
