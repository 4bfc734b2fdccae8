/*
 * Makes one HttpURLConnection request per call with the given method and URL and reads the whole
 * response into memory. It reports the body, or the failure, to a RequestListener through the
 * activity passed to the constructor.
 */
package com.sollalix.mynoteplusplus;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestNetwork {
	
	/**
	 * Used only for runOnUiThread.
	 */
	private Activity activity;
	
	public interface RequestListener {
		public void onResponse(String tag, String response);
		public void onErrorResponse(String tag, String message);
	}
	
	public RequestNetwork(Activity activity) {
		this.activity = activity;
	}
	
	// The request runs on its own thread; the body, or the error, reaches the listener on the
	// main thread together with the tag.
	public void startRequestNetwork(final String method, final String url, final String tag, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					// getInputStream throws for a refused connection or for an error status such
					// as 404, and that lands in the catch below.
					try (InputStream in = connection.getInputStream()) {
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) != -1) {
							body.write(buffer, 0, n);
						}
					}
					// The body is decoded as UTF-8 whatever charset the server declares.
					final String response = body.toString("UTF-8");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(tag, response);
						}
					});
				}
				catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The listener gets the exception's toString, which is its class name
							// and message, not any response body.
							listener.onErrorResponse(tag, e.toString());
						}
					});
				}
			}
		}).start();
	}
}
