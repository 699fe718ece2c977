package com.fenrero.pfclient.core.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.view.KeyEvent;

/**
 * ContentFragment is a type of fragment specifically built to run in a {@link com.fenrero.pfclient.core.navigation.ContentViewActivity ContentViewActivity} using a {@link com.fenrero.pfclient.core.navigation.ContentViewManager ContentViewManager}
 * 
 */
public abstract class ContentFragment extends Fragment{

	/**
	 * Positions are plain values set by the owner; this class never changes them itself.
	 */
	private int parentStackPos;
	private int fragmentStackPos;
	
	/**
	 * Stores the stack position of the content view in its parent activity.
	 * @param parentStackPos
	 */
	public void setParentStackPos(int parentStackPos){
		this.parentStackPos = parentStackPos;
	}
	
	/**
	 * Stores the stack position of this fragment in its content view manager
	 * @param fragmentStackPos
	 */
	public void setFragmentStackPos(int fragmentStackPos){
		this.fragmentStackPos = fragmentStackPos;
	}
	
	
	/**
	 * Returns the stack position of the content view in the parent activity
	 */
	public int getParentStackPos(){
		return parentStackPos;
	}
	
	
	/**
	 * Returns the stack position of this fragment in its content view manager
	 */
	public int getFragmentStackPos(){
		return fragmentStackPos;
	}
	
	
	/**
	 * Handles a key press in the parent activity. If this fragment can respond to the key press, it should do so and return "true"
	 * @param keyCode
	 * @param event
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event){
		boolean toReturn = false;
		if((event.getAction() == KeyEvent.ACTION_DOWN)){
			if((keyCode == KeyEvent.KEYCODE_BACK)){
				Activity curActivity = getActivity();
				if(curActivity instanceof ContentViewActivity){
					ContentViewActivity mActivity = (ContentViewActivity)curActivity;
					ContentViewManager cvManager = mActivity.getContentViewManager();
					if(cvManager != null){
						if(cvManager.hasPrevious()){
							cvManager.gotoPrevious();
							toReturn = true;
						}
					}
				}
			}
		}
		return toReturn;
	}
}
