/*
 * Interface for a social network backend: InitData restores saved state, Login and Logout manage
 * the session, AuthorizationCallback takes activity results, and Post returns text to show.
 */
package com.meltatec.socialnetworks;

import android.app.Activity;
import android.content.Intent;

public interface SocialNetworks {
	public Boolean IsAuthorize();
	public void Login(Activity startActivity);
	public void Logout(Activity startActivity);
	public String Post(Activity startActivity, String message, String url);
	
	public void InitData(Activity startActivity);
	public void AuthorizationCallback(Activity startActivity, int requestCode, int resultCode, Intent data);
}
