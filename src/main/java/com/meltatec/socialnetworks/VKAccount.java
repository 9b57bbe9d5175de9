/*
 * Holds a token and user id and stores them in the activity's private preferences under VKLib's
 * keys.
 */
package com.meltatec.socialnetworks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class VKAccount {
	
	public String access_token;
	public long user_id;
	
	public void Save(Activity myApp) {
		// getPreferences is scoped to the activity class, so Save and Restore see the same data
		// only when both are called from the same activity class.
		SharedPreferences sp = myApp.getPreferences(Context.MODE_PRIVATE);
	 	SharedPreferences.Editor editor = sp.edit();
	 	editor.putString(VKLib.VK_ACCESS_TOKEN_KEY, access_token);
	 	editor.putLong(VKLib.VK_USER_ID_KEY, user_id);
	 	editor.commit();
	}

	public void Restore(Activity myApp) {
		SharedPreferences sp = myApp.getPreferences(Context.MODE_PRIVATE);
		access_token = sp.getString(VKLib.VK_ACCESS_TOKEN_KEY, null);
		// When nothing is saved, this yields a null token and a user id of 0.
		user_id = sp.getLong(VKLib.VK_USER_ID_KEY, 0);		
	}
}
