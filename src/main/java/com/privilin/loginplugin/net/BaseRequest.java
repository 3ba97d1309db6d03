/*
 * execute hands the worker to doInBackground, which builds the form, sends it with send and passes
 * the body to parseResponse. Whatever goes wrong ends as a failed TaskResult rather than an
 * exception. An IOException, which covers timeouts and any HTTP status other than 200, becomes the
 * network error; an answer that parseResponse can't read becomes the server error. The result then
 * reaches the callback on the main thread through Utils.AsyncTask.
 */
package com.privilin.loginplugin.net;

import android.content.Context;

import com.privilin.lib.Utils;
import com.privilin.lib.Utils.TaskResult;
import com.privilin.loginplugin.config.loader.ConfigLoader;
import com.privilin.loginplugin.errors.ErrorCodes;
import com.privilin.loginplugin.errors.ErrorMessages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * A request to the platform: sends the form that buildParams makes to its URL, on the server that
 * ConfigLoader names, and turns the answer into a TaskResult with parseResponse. Every platform
 * request is a form POST; the flag the requests pass (always true) says so.
 */
public abstract class BaseRequest extends Utils.AsyncTask {
	/**
	 * Resolved through ConfigLoader on every send, so a changed server setting applies to the next
	 * request.
	 */
	private final String url;
	protected final Context context;

	public BaseRequest(String url, boolean post, Context context) {
		this.url = url;
		this.context = context;
	}

	protected abstract List buildParams();

	protected abstract TaskResult parseResponse(Object extra, String response) throws JSONException;

	@Override
	protected TaskResult doInBackground(Object params) {
		String response;
		try {
			// buildParams runs here, on the worker thread, as part of the request.
			response = send(buildParams());
		} catch (IOException e) {
			return failure(ErrorCodes.networkErrorCode, ErrorMessages.networkExceptionMessage);
		}
		try {
			// The object given to execute goes to parseResponse as its extra.
			return parseResponse(params, response);
		} catch (JSONException | RuntimeException e) {
			// an answer that can't be read, or that lacks what the request needs
			return failure(ErrorCodes.serverErrorCode, ErrorMessages.serverFailureMessage);
		}
	}

	private static TaskResult failure(int code, String message) {
		// success stays false by default, so these results end the task as OptFailed.
		TaskResult result = new TaskResult();
		result.code = code;
		result.message = message;
		return result;
	}

	private String send(List params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Object o : params) {
			NameValuePair pair = (NameValuePair) o;
			if (form.length() > 0) {
				form.append('&');
			}
			// Names and values are URL-encoded in UTF-8, with a space as '+'; the add helpers
			// never put a null value here, which encode would not accept.
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(ConfigLoader.resolve(url)).openConnection();
		// Ten seconds to connect and twenty for each read; running over throws an IOException,
		// which is reported as a network error.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200 counts as a network failure, whatever the body says.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The body is read whole before it is decoded as UTF-8, so a multibyte character split
			// between two reads stays intact.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// disconnect runs in every case, after a failure as well.
			connection.disconnect();
		}
	}
}
