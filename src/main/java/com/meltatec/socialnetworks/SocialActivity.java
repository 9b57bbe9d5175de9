/*
 * A base activity that posts its message and url through the SocialNetworks backend held in
 * network. Each activity result is forwarded to that backend, and a post follows whenever it
 * reports authorization.
 */
package com.meltatec.socialnetworks;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class SocialActivity extends Activity {

	
	public SocialNetworks network;

	public String message = "Клевая прога то!";
	public String url = "";
	
	public void Post(Activity activity) {
		String result = network.Post(activity, message, url);
		Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// network must be assigned before any result arrives, or this throws a
		// NullPointerException.
		network.AuthorizationCallback(this, requestCode, resultCode, data);
		if (network.IsAuthorize())
			Post(this);
	}
	
}
