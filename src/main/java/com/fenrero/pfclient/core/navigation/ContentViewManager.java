package com.fenrero.pfclient.core.navigation;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.KeyEvent;

import java.util.Stack;

/**
 * ContentViewManager is inteded to work with an activity that extends {@link com.fenrero.pfclient.core.navigation.ContentViewActivity ContentViewActivity} and uses a {@link com.fenrero.pfclient.core.navigation.ContentFragment ContentFragment}
 * 
 * The code uses a stack of fragments.
 * Only the content view in the activity is managed.
 * 
 *
 */
public class ContentViewManager {


	/**
	 * Matches the position gotoFragment gives the first fragment pushed onto an empty stack.
	 */
	public static int ROOT_STACK_POS = 0;
	private Stack<StackEntry> fragmentStack = new Stack<StackEntry>();
	private int resId;
	private Activity parent;
	
	
	
	/**
	 * Constructor passes the activity in which to manage content views and the ID of the container layout
	 * @param parent
	 * @param resId
	 */
	public ContentViewManager(Activity parent, int resId){
		this.parent = parent;
		this.resId = resId;
	}
	
	
	
	/**
	 * Method gives the next tag of a fragment - just use whatever is already in the stack
	 */
	private int getNextTag(){
		return fragmentStack.size();
	}
	
	
	/**
	 * Goes to the existing fragment at the specified position in the stack, erasing all following positions<br>
	 * Does NOT recreate or create a fragment - only shows a fragment if the position is found in the stack
	 */
	public void gotoFragmentAtPos(int stackPos){
		ContentFragment fragment = null;
		if((fragmentStack.isEmpty()) || (stackPos < 0) || (stackPos >= fragmentStack.size())){
			
		}else{
			StackEntry curEntry = fragmentStack.get(stackPos);
			fragment = curEntry.getFragment();
			//we need to remove everything from stackPos + 1 to end
			if((fragmentStack.size() - stackPos) > 1){
				fragmentStack.subList(stackPos + 1, fragmentStack.size()).clear();
			}
		}

		if(fragment != null){
			showFragment(fragment);
		}
	}
	
	
	/**
	 * Implements a stack-based goto back<br>
	 * Goes to the previous fragment in the stack - it does NOT recreate the fragment
	 * 
	 */
	public void gotoPrevious(){
		if(fragmentStack.size() > 1){
			fragmentStack.pop(); //remove what's at the top - the current fragment
		}
		StackEntry sEntry = fragmentStack.peek(); //the previous entry
		ContentFragment fragment = sEntry.getFragment();
		if(fragment != null){
			showFragment(fragment);
		}
	}
	
	
	/**
	 * Checks whether or not there is a previous item on the stack
	 */
	public boolean hasPrevious(){
		return (fragmentStack.size() > 1);
	}
	
	
	/**
	 * Passes a keydown to the current {@link com.fenrero.pfclient.core.navigation.ContentFragment ContentFragment} to respond to. That is returned, if no {@link com.fenrero.pfclient.core.navigation.ContentFragment ContentFragment} is found, it simply returns "false"
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event){
		ContentFragment curFragment = getCurrentFragment();
		boolean toReturn = false;
		if(curFragment != null){
			toReturn = curFragment.handleKeyDown(keyCode, event);
		}
		return toReturn;
	}
	
	
	/**
	 * Gets the fragment currently on the top of the stack
	 */
	public ContentFragment getCurrentFragment(){
		ContentFragment toReturn = null;
		if(!fragmentStack.isEmpty()){
			StackEntry sEntry = fragmentStack.peek(); 
			toReturn = sEntry.getFragment();
		}
		return toReturn;
	}

	
	/**
	 * Takes a fragment, puts it in the stack, and displays it in the appropriate layout
	 * @param fragment
	 */
	public void gotoFragment(ContentFragment fragment){
		// The position is taken before the push so it equals the new entry's index.
		fragment.setFragmentStackPos(getNextTag());
		
		//now, we put the fragment in the stack
		StackEntry sEntry= new StackEntry(fragment);
		fragmentStack.push(sEntry);
		
		showFragment(fragment);
		
	}
	
	
	/**
	 * Places a fragment into the appropriate layout
	 * @param fragment
	 */
	private void showFragment(ContentFragment fragment){
		FragmentManager fMan = parent.getFragmentManager();
		FragmentTransaction fTrans = fMan.beginTransaction();
		fTrans.replace(resId, fragment);
		fTrans.commit();
	}
	
	
	private static class StackEntry{
		private ContentFragment fragment;
		
		public StackEntry(ContentFragment fragment){
			this.fragment = fragment;
		}
		
		public ContentFragment getFragment(){
			return fragment;
		}
	}
	
}
