/*
 * An implementation of SocialNetworks that owns a VKAccount. AuthorizationCallback copies the
 * token and user id from a successful login result into it and saves them, and InitData restores
 * them from preferences. IsAuthorize always returns true, and Post reports success as soon as its
 * thread starts.
 */
package com.meltatec.socialnetworks;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class VKLib implements SocialNetworks {

	public final static String VK_ACCESS_TOKEN_KEY = "vk_access_token";
	public final static String VK_USER_ID_KEY = "vk_user_id";
	public final static int REQUEST_LOGIN = 1;
	/**
	 * Static and overwritten by every constructor call, so the most recently created VKLib sets it
	 * for all instances.
	 */
	public static String VK_APP_ID;

	private VKAccount vkAcc;

	public VKLib(String APP_ID) {
		VK_APP_ID = APP_ID;
		vkAcc = new VKAccount();
	}

	
	@Override
	public Boolean IsAuthorize() {
		return true;
	}

	@Override
	public String Post(final Activity myApp,
			final String message, final String url) {
		// Post returns before this thread runs, so the returned text never depends on what it
		// does.
		Thread vkThread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> attachments = new ArrayList<String>();
				if(url != null)
					attachments.add(url);
			}
		});
		vkThread.start();
		return "Post successful";
	}

	@Override
	public void InitData(final Activity startActivity) {
		vkAcc.Restore(startActivity);
		if(vkAcc.access_token != null){
		}
		
	}

	@Override
	public void Login(Activity startActivity) {
	}

	@Override
	public void Logout(Activity startActivity) {
	}

	@Override
	public void AuthorizationCallback(Activity startActivity, int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled; other results leave the account
		// untouched. A missing user id extra becomes 0.
		if (requestCode == VKLib.REQUEST_LOGIN
				&& resultCode == Activity.RESULT_OK) {

			vkAcc.access_token = data.getStringExtra(VKLib.VK_ACCESS_TOKEN_KEY);
			vkAcc.user_id = data.getLongExtra(VKLib.VK_USER_ID_KEY, 0);
			vkAcc.Save(startActivity);
			Toast.makeText(startActivity, "Login success!",
					Toast.LENGTH_SHORT).show();	
		}		
	}

}
