package com.fenrero.pfclient.module.findmycar;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.findmycar.ui.fragment.FindMyCarMapFragment;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.util.NetworkUtils;

/**
 * getFragment returns null when Play services are unavailable or the device is offline, so callers
 * must check for null.
 */
public class FindMyCarButtonHandler implements ButtonDelegator.BaseButtonHandler {

	@Override
	public BaseFragment getFragment(CMSButton button, Context context) {
        // Check google play services availability first
		if ( NetworkUtils.checkGooglePlayServices( context ) )
		{
	        // Check for connection
	    	if ( NetworkUtils.isOnline(context) )
	    	{
	        	// Create args
	        	Bundle args = new Bundle();
	        	// The button target is passed to the map fragment under this argument key.
	        	args.putString("com.fenrero.pfclient.bundle.TARGET", button.getTarget());
	        	
	        	// Create fragment, set args
	        	BaseFragment frag = new FindMyCarMapFragment();
	        	frag.setArguments(args);
	        	
	        	// Return instance
	        	return frag;
	    	}
	    	else
	    	{
	    		// Only the offline case shows a message. A failed Play services check returns null
	    		// without a toast here.
	    		Toast.makeText( context, context.getString(R.string.error_no_internet_cms_button), Toast.LENGTH_LONG ).show();
	    	}
		}
		//No fragment when google play services are missing or there is no connection
		return null;
	}

}
