/*
 * Builds GET URLs from a base URL, an optional action path and query parameters, sends them
 * through a caller-supplied HttpClient, and parses the reply body as one JSON object. Callers fill
 * parameters() and set the action first, then call getResponse. getResponse calls connect, reads
 * the whole stream as UTF-8 and retries on any failure.
 */
package com.garnotix.apetitedice.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.acra.ErrorReporter;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class ApiConnection {

	/**
	 * Live map returned by parameters(); callers change it directly, and getURL reads its current
	 * contents on every call.
	 */
	private HashMap<String, String> parameters = new HashMap<String, String>();
	private String baseUrl;
	private String action;

	public ApiConnection(String url) {
		baseUrl = url;
	}

	public ApiConnection(String url, String action) {
		baseUrl = url;
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public HashMap<String, String> parameters() {
		return parameters;
	}
	
	/**
	 * Returns the raw response body stream, which the caller owns and must close.
	 */
	public InputStream connect(HttpClient httpClient)
			throws IllegalStateException, IOException {
		
		String url = getURL();
		HttpUriRequest httpGet = new HttpGet(url);
		// The URL is recorded in the crash reporter before the request runs, so a report from a
		// failure here carries the request that caused it.
		ErrorReporter.getInstance().putCustomData("LAST_URL", url);
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity entity = response.getEntity();
		InputStream is = entity.getContent();
		
		return is;
	}

	/**
	 * Joins the base URL, the action and key=value pairs separated by '&'. Values are appended as
	 * given, and pair order follows HashMap iteration. Example: base B, action "data" and the
	 * single parameter table=recipe give "Bdata?table=recipe".
	 */
	public String getURL() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		if (action != null) {
			sb.append(action);
		}
		if (parameters.size() > 0) {
			sb.append('?');
			for (Map.Entry<String, String> el : parameters.entrySet()) {
				sb.append(el.getKey());
				sb.append('=');
				sb.append(el.getValue());
				sb.append('&');
			}
			// drop the trailing '&'
			return sb.substring(0, sb.length() - 1);
		}
		return sb.toString();
	}

	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	public JSONObject getResponse(HttpClient httpClient) throws ApiException {
		return getResponse(httpClient, null);
	}

	public JSONObject getResponse(HttpClient httpClient,
			ProgressDialogListener listener) throws ApiException {
		// Attempts run with idx 0 to 3. A failure at 0, 1 or 2 retries and a failure at 3 throws,
		// so there are at most four tries. The listener may be null.
		for (int idx = 0;; idx++) {
			InputStream is = null;
			try {
				is = connect(httpClient);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, Charset.forName("utf-8")));
				if (listener != null) {
					listener.onChangeProgress(2);
				}
				String line = null;
				StringBuilder str = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					str.append(line + "\n");
				}
				is.close();
				if (listener != null) {
					listener.onChangeProgress(3);
				}
				// A body that is not a single JSON object throws here and is retried like a
				// network error.
				return new JSONObject(str.toString());
			} catch (Exception e) {
				// A body that fails mid-read still releases its connection before the next try.
				closeQuietly(is);
				if (idx < 3) {
					continue;
				} else {
					throw new ApiException(e);
				}
			}
		}
		
	}
}
