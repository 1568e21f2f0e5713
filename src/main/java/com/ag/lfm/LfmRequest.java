/*
 * Builds one GET to the web service from a method name, the caller's parameters and the shared
 * Lfm.apiKey, runs it on a new background thread, and delivers either the parsed JSON or an
 * LfmError to a listener on the main thread. Lfm.initializeWithSecret has to run first, or apiKey
 * is still null when the URL is built.
 */
package com.ag.lfm;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One call of a web-service method. The answer arrives on the main thread.
 */
public class LfmRequest {
	private static final String API_URL = "http://ws.audioscrobbler.com/2.0/";
	/**
	 * One client serves every request, so its connection pool is reused across calls.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	private final String method;
	private final LfmParameters parameters;

	public LfmRequest(String method, LfmParameters parameters) {
		this.method = method;
		this.parameters = parameters;
	}

	/**
	 * GET ?method=...&params...&api_key=...&format=json on a new thread. An answer holding
	 * "error" goes to onError, like a failed connection or unreadable answer.
	 */
	public void executeWithListener(final LfmRequestListener listener) {
		// The handler is tied to the main looper rather than the caller's thread, so the listener
		// runs on the UI thread whichever thread called this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			HttpUrl.Builder url = HttpUrl.get(API_URL).newBuilder().addQueryParameter("method", method);
			// Each parameter is appended after method. addQueryParameter adds and never replaces,
			// so a parameter named method or api_key becomes a second value.
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				url.addQueryParameter(entry.getKey(), entry.getValue());
			}
			url.addQueryParameter("api_key", Lfm.apiKey).addQueryParameter("format", "json");
			// Try-with-resources closes the response whether parsing succeeds or throws.
			try (Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute()) {
				final JSONObject json = new JSONObject(response.body().string());
				// The service reports its own failures inside a normal JSON body, so a body such
				// as {"error": 10, "message": "..."} becomes LfmError(10, "...").
				if (json.has("error")) {
					final LfmError error = new LfmError(json.optInt("error"), json.optString("message"));
					handler.post(() -> listener.onError(error));
				} else {
					handler.post(() -> listener.onComplete(json));
				}
			} catch (IOException | JSONException e) {
				// -1 is kept for failures of the transport or the parsing, never for a code the
				// service sent.
				final LfmError error = new LfmError(-1, e.toString());
				handler.post(() -> listener.onError(error));
			}
		}).start();
	}

	public interface LfmRequestListener {
		void onComplete(JSONObject response);

		void onError(LfmError error);
	}
}
