/*
 * Shows a row of text tabs above a content area, with one NodeFragment per tab. Tabs must be
 * registered with addFragment before the view is created, because onCreateView builds the tab bar
 * once and then selects tab 0. swapToTab records the current index, moves it to the end of a visit
 * history, runs the tab's action and replaces the content. Back keys go to the visible tab first;
 * if it declines, the history is unwound to the previously visited tab.
 */
package com.fenrero.pfclient.module.moodtracker.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.R;

import java.util.ArrayList;

public class TabbedFragment extends NodeFragment{
	public TabbedFragment(){
		// The content container id is the target that showNodeAsContent replaces on each tab
		// switch.
		super(R.layout.fragment_base_tabbed, R.id.fragment_base_tabbed_content);
	}

	public static abstract class TabAction{
		public abstract void doAction();
	}

	public static class TabItem{
		public String label;
		public NodeFragment fragment;
		public TabAction action;

		public TabItem(String label, NodeFragment fragment, TabAction action){
			this.label = label;
			this.fragment = fragment;
			this.action = action;
		}

		public String getLabel(){
			return this.label;
		}

		public TabAction getAction(){
			return this.action;
		}

		public NodeFragment getFragment(){
			return this.fragment;
		}
	}

	/**
	 * A tab's position in this list is its index and also the id of its TextView.
	 */
	private ArrayList<TabItem> tabs = new ArrayList<TabbedFragment.TabItem>();
	/**
	 * Visit history in which each index appears at most once and the most recent is last.
	 */
	private ArrayList<Integer> tabStack = new ArrayList<Integer>();
	private int curTabIndex = -1;
	
	/**
	 * Needs a selected tab: while curTabIndex is still -1, the list lookup has no entry.
	 */
	public NodeFragment getCurrentTabFragment(){
		return getFragmentForTabIndex(curTabIndex);
	}
	
	@Override
	public boolean handleKeyEvent(int keyCode, KeyEvent event){
		boolean toReturn = false;
		
		NodeFragment vis = getCurrentTabFragment();
		
		if (vis != null){
			toReturn = vis.handleKeyEvent(keyCode, event);
			
			// Example: visiting tabs 0, 2, 1 gives the history [0,2,1]. Back drops 1 and shows 2,
			// leaving [0,2]. Back again shows 0, leaving [0]. A further back returns false so the
			// caller handles it. Calling swapToTab on the index already last leaves the history
			// unchanged.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (!toReturn)){
				if (tabStack.size() > 1){
					int curIndex = tabStack.size() - 1;
					int lastIndex = tabStack.size() - 2;
					
					tabStack.remove(curIndex);
					
					int lastTabIndex = tabStack.get(lastIndex);
					swapToTab(lastTabIndex);
					
					toReturn = true;
				}else if (tabStack.size() <= 1){
					toReturn = false;
				}
			}
		}else{
			toReturn = super.handleKeyEvent(keyCode, event);
		}
		
		return toReturn;
	}

	/**
	 * Only tabs added before onCreateView get a tab view.
	 */
	public void addFragment(String label, NodeFragment fragment, TabAction action){
		TabItem item = new TabItem(label, fragment, action);

		this.tabs.add(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	public NodeFragment getFragmentForTabIndex(int index){
		TabItem item = this.tabs.get(index);
		return item.getFragment();
	}

	public TabAction getActionForTabIndex(int index){
		TabItem item = this.tabs.get(index);
		return item.getAction();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View toReturn = super.onCreateView(inflater, container, savedInstanceState);

		LinearLayout tablist = (LinearLayout)toReturn.findViewById(R.id.fragment_base_tabbed_tabbar);

		// A weight of 1.0 on every tab splits the bar width evenly.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

		for (int i = 0; i < tabs.size(); i++){
			
			TabItem t = tabs.get(i);

			TextView tv = new TextView(getActivity());
			tv.setText(t.getLabel());
			tv.setLayoutParams(lParams);

			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// Padding is in pixels, while setTextSize(float) uses scaled sp units.
			tv.setPadding(14, 14, 14, 14);
			tv.setTextSize(18);

			tv.setBackgroundColor(Color.GRAY);
			tv.setTextColor(Color.WHITE);

			// The click listener recovers the tab index from the view id.
			tv.setId(i);
			
			// A tab with a null action gets no listener and cannot be tapped.
			if (t.getAction() != null){

				tv.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						swapToTab(v.getId());
					}
				});
			}

			tablist.addView(tv);

			if (i == curTabIndex){
				
			}		
		}

		//select first tab
		swapToTab(0);

		return toReturn;
	}

	public void swapToTab(int tabIndex){

		// Selecting the current tab again does nothing, and indices outside the list are ignored.
		// With no tabs at all, the initial swapToTab(0) is therefore a no-op.
		if ((tabIndex != curTabIndex) && (tabIndex >= 0) && (tabIndex < tabs.size())){
			curTabIndex = tabIndex;
			
			// The cast makes this remove by value rather than by position. Example: swapping to 1
			// with history [0,1,2] gives [0,2,1].
			tabStack.remove((Integer)tabIndex);
			tabStack.add((Integer)tabIndex);
			
			// The action runs before the content is replaced.
			TabAction action = getActionForTabIndex(curTabIndex);
			if (action != null){
				action.doAction();
			}

			
			NodeFragment node = getFragmentForTabIndex(curTabIndex);
			showNodeAsContent(node);				
		}		
	}
}
