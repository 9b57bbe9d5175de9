/*
 * Registers the device's push token with the push server by POSTing a form-encoded request,
 * retrying with a growing delay until one request completes or the attempts run out. On success it
 * marks the device as registered through GCMRegistrar and calls CommonUtilities.displayMessage.
 * After the last failed attempt it calls displayMessage as well but leaves the registered flag
 * unchanged. An interrupt during a wait returns at once without either call.
 */
package com.meltatec.delivery.push;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.meltatec.tdapp1.UrlAndConstData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Helper class used to communicate with the push server.
 */
public final class ServerUtilities {

	/**
	 * Limits the number of POSTs; five attempts allow at most four sleeps between them.
	 */
	private static final int MAX_ATTEMPTS = 5;
	/**
	 * With up to 999 ms of jitter the first wait is 2000–2999 ms. Starting at 2500, the waits are
	 * 2500, 5000, 10000 and 20000 ms, which is 37.5 s in all.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	/**
	 * Register this account/device pair within the server.
	 * 
	 */
	public static void register(final Context context, final String regId) {
		Log.i("GCMDemo", "registering device (regId = " + regId + ")");
		String serverUrl = UrlAndConstData.SERVER_URL + "/register";

		// Sent as a URL-encoded form body. String.valueOf turns a null regId into the text "null".
		List<NameValuePair> json = new ArrayList<NameValuePair>();
		json.add(new BasicNameValuePair("project", "2"));
		json.add(new BasicNameValuePair("platform", "android"));
		json.add(new BasicNameValuePair("token", String.valueOf(regId)));
		json.add(new BasicNameValuePair("region", "1"));

		// Randomized initial delay, doubled after each failed attempt
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d("GCMDemo", "Attempt #" + i + " to register");
			// A new client is built per attempt, so no connection state carries over from a failed
			// try; its connections are shut down after every attempt.
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost post = new HttpPost(serverUrl);
				post.setEntity(new UrlEncodedFormEntity(json));
				// Any response that arrives counts as success because the status code is not
				// checked, so only an exception leads to a retry.
				httpClient.execute(post);
				GCMRegistrar.setRegisteredOnServer(context, true);
				CommonUtilities.displayMessage(context, "");
				return;
			} catch (Exception e) {
				Log.e("GCMDemo", "Failed to register on attempt " + i
						+ ":" + e);
				// There is no sleep after the final attempt; the loop exits to the closing
				// displayMessage call.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Log.d("GCMDemo", "Sleeping for " + backoff
							+ " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {

					Log.d("GCMDemo",
							"Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag that the InterruptedException cleared, so
					// callers can still see it; the finally block still shuts the client down
					// before returning.
					Thread.currentThread().interrupt();
					return;
				}

				backoff *= 2;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		CommonUtilities.displayMessage(context, "");
	}

	static void unregister(final Context context, final String regId) {
	}
}
