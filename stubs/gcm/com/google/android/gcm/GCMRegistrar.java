/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no package registry
 * serves. It keeps only the members this app calls. Google's push service is not rebuilt here:
 * register() makes a registration id on the device and hands it to the app's GCM service as the
 * service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_ON_SERVER = "onServer";
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	/**
	 * Registers the device for the given senders: a new registration id goes to the app's service
	 * that handles the registration callback, as Google's service delivers it.
	 */
	public static void register(Context context, String... senderIds) {
		// The id is made on the device; Google's library asks the push service for it.
		String regId = senderIds[0] + ":" + UUID.randomUUID();
		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
