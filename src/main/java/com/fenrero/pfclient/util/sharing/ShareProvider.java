/*
 * Base sharing API that tracks, for Facebook, Google Plus and Twitter, whether each is allowed
 * (read through mayX) and whether it is available (read through canX). Subclasses set these flags
 * and override the dialog, share, login, logout and auth hooks, which do nothing here. No method
 * links the two flags, so a caller has to check each one itself.
 */
package com.fenrero.pfclient.util.sharing;

import android.app.Activity;
import android.content.Context;

public class ShareProvider {
	
	/**
	 * Set once by the constructor and kept for subclasses, which read string resources through it.
	 */
	protected Context context;
	
	
	// Share options
	private boolean facebookAllowed;
	private boolean googlePlusAllowed;
	private boolean twitterAllowed;
	
	// If share platform is available
	private boolean facebookAvailable;
	private boolean googlePlusAvailable;
	public boolean twitterAvailable;

	/**
	 * All six flags start false, so a plain ShareProvider offers no platform until one of the
	 * setters runs.
	 */
	public ShareProvider(Context context) {
		this.context = context;
		
		facebookAllowed = false;
		googlePlusAllowed = false;
		twitterAllowed = false;
		
		facebookAvailable = false;
		googlePlusAvailable = false;
		twitterAvailable = false;
	}

	public void setFacebookAllowed(boolean val){
		facebookAllowed = val;
	}
	
	public void setGooglePlusAllowed(boolean val){
		googlePlusAllowed = val;
	}
	
	public void setTwitterAllowed(boolean val){
		twitterAllowed = val;
	}
	
	public void setFacebookAvailable(boolean val){
		facebookAvailable = val;
	}
	
	public void setGooglePlusAvailable(boolean val){
		googlePlusAvailable = val;
	}
	
	public void setTwitterAvailable(boolean val){
		twitterAvailable = val;
	}
	
	/**
	 * Empty here; a subclass builds the actual dialog.
	 */
	public void showShareDialog(Shareable s, Activity activity) {}
	
	public boolean mayFacebook(){
		return facebookAllowed;
	}
	
	public boolean mayGooglePlus(){
		return googlePlusAllowed;
	}
	
	public boolean mayTwitter(){
		return twitterAllowed;
	}
	
	public boolean canFacebook(){
		return facebookAvailable;
	}
	
	public boolean canGooglePlus(){
		return googlePlusAvailable;
	}
	
	public boolean canTwitter(){
		return twitterAvailable;
	}
	
	/**
	 * Like every hook below, this does nothing in the base class, so calling it on a plain
	 * ShareProvider has no effect.
	 */
	public void doFacebookShare(Shareable s) {}

	public void doFacebookLogin() {}

	public void doFacebookLogout() {}

	public void facebookCheckAuth() {}

	
	
	public void doTwitterShare(Shareable s) {}

	public void doTwitterLogin() {}

	public void doTwitterLogout() {}

	public void twitterCheckAuth() {}

	
	
	public void doGooglePlusShare(Shareable s) {}
	
	public void doGooglePlusLogin() {}
	
	public void doGooglePlusLogout() {}
	
	public void googlePlusCheckAuth() {}

	
}
