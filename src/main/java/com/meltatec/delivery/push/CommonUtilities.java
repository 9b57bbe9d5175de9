package com.meltatec.delivery.push;

import android.content.Context;
import android.content.Intent;

/**
 * Push helpers that have no other home; the push server's address is UrlAndConstData.SERVER_URL.
 */
public final class CommonUtilities {

	/**
	 * Broadcast that carries a push registration message to whatever screen listens for it.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.meltatec.delivery.push.DISPLAY_MESSAGE";
	/**
	 * Key of the message text inside that broadcast's intent.
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * An ordinary broadcast: every receiver registered for DISPLAY_MESSAGE_ACTION gets it, and
	 * with none it goes nowhere.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
