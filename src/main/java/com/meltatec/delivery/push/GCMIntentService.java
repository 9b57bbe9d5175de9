package com.meltatec.delivery.push;

import android.content.Context;

import com.google.android.gcm.GCMBaseIntentService;
import com.meltatec.tdapp1.UrlAndConstData;

/**
 * Receives the device's GCM registration id and hands it on to the push server.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Gives GCMBaseIntentService the project's sender id.
	 */
	public GCMIntentService() {
		super(UrlAndConstData.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Runs on the service's worker thread, so a blocking call to the push server is allowed
		// here.
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Asks the push server to drop this registration id.
		ServerUtilities.unregister(context, registrationId);
	}
}
