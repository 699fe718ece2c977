package com.fenrero.pfclient.core.navigation;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * ContentViewActivity is a custom Activity class that makes it easier to manage a stack of {@link com.fenrero.pfclient.core.navigation.ContentFragment ContentFragment}s.
 * 
 * Usage requires you to set the ContentViewManager in the activity's onCreate(), the method you use to display the first fragment, any method you use to create fragments or goto new fragments.
 * onKeyDown() is overridden to work with setting the ContentViewManager in onCreate and returning "true" if the fragment at the top of the stack was able to respond to key events.
 * 
 * ContentViewActivity can also be easily used without a {@link com.fenrero.pfclient.core.navigation.ContentViewManager ContentViewManager}, but your onKeyDown() needs to be modified as appropriate.
 * 
 *
 */
public abstract class ContentViewActivity extends Activity{
	public ContentViewManager contentViewManager;
	
	/**
	 * The manager gets the key first. Anything it does not consume, including back at the root
	 * entry, goes to the default Activity handling. With no manager set, every key goes straight
	 * to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean toReturn = false;
		if(contentViewManager != null){
			toReturn = getContentViewManager().handleKeyDown(keyCode, event);
		}
		if(!toReturn){
			toReturn = super.onKeyDown(keyCode, event);
		}
		return toReturn;
	}
	
	
	public void setContentViewManager(ContentViewManager contentViewManager){
		this.contentViewManager = contentViewManager;
	}
	
	public ContentViewManager getContentViewManager(){
		return contentViewManager;
	}
}
