/*
 * Stand-in for the GCM client library's base service (see GCMRegistrar): it receives the
 * registration callback and passes the registration id to the app's subclass.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + senderIds[0]);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	/**
	 * Called when the device unregisters; nothing in this app unregisters it.
	 */
	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		// Only registrations reach the app here; Google's library also dispatches messages, errors
		// and unregistrations.
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(intent.getAction()) && regId != null) {
			onRegistered(getApplicationContext(), regId);
		}
	}
}
