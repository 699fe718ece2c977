/*
 * A bar of equally weighted buttons that replaces the contents of the activity's action bar. The
 * constructor inflates a layout into this view, and addButton appends a MultiButtonActionButton to
 * the container found by id. attach hides the home icon, up arrow and title and installs this view
 * as the custom view. detach turns those back on and hides the custom view. Both rely on the
 * activity having an action bar.
 */
package com.fenrero.pfclient.module.politician2.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;

public class MultiButtonActionBarView extends LinearLayout
{

	/**
	 * Kept so that attach and detach can reach the activity's action bar.
	 */
	private Activity act_parent;
	
	public MultiButtonActionBarView(Activity activity) 
	{
		super((Context) activity);
		act_parent = activity;

		init(activity);
	}
	
	public void attach()
	{
		act_parent.getActionBar().setHomeButtonEnabled(false); // disable the button
		act_parent.getActionBar().setDisplayShowHomeEnabled(false); // remove the icon
		act_parent.getActionBar().setDisplayHomeAsUpEnabled(false);
		act_parent.getActionBar().setDisplayShowTitleEnabled(false);
		// Custom view display must be on for the view set below to appear.
		act_parent.getActionBar().setDisplayShowCustomEnabled(true);
	    
		act_parent.getActionBar().setCustomView(this);        
	}
	
	public void detach()
	{
		act_parent.getActionBar().setHomeButtonEnabled(true); // enable the button
		act_parent.getActionBar().setDisplayShowHomeEnabled(true); // show the icon
		act_parent.getActionBar().setDisplayHomeAsUpEnabled(true);
		act_parent.getActionBar().setDisplayShowTitleEnabled(true);
		// The custom view stays set but hidden; a later attach shows it again.
		act_parent.getActionBar().setDisplayShowCustomEnabled(false);
	}
	
	private void init(Activity activity)
	{
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflating with this as the root makes the layout's views children of the bar, which lets
		// addButton find the container by id.
		inflater.inflate(R.layout.view_actionbar_multibutton, this);		
	}
	
	/**
	 * Add a line button to the end of the stack of buttons already present.
	 * 
	 * To make the text centered, either pass a string with blank spaces before 
	 * or as a standard, use single character identifying drawables.
	 */
	public MultiButtonActionButton addButton(String buttonText, int leftResID, int rightResID, View.OnClickListener listener)
	{
		MultiButtonActionButton curButton = new MultiButtonActionButton(this.getContext());
		curButton.setText(buttonText);
		
		// Each setter re-applies both sides, so the order of the calls does not matter; an id of 0
		// means no drawable on that side.
		curButton.setLeftDrawableResID(leftResID);
		curButton.setRightDrawableResID(rightResID);
		
		curButton.setOnClickListener(listener);

		// Buttons appear in the order of the addButton calls.
		LinearLayout parent = (LinearLayout) findViewById(R.id.view_actionbar_multibutton_container);
		parent.addView(curButton);
		
		return curButton;
	}
	
	/**
	 * Button with left and right drawables and a pressed-state background.
	 *
	 */
	public static class MultiButtonActionButton extends Button
	{
		/**
		 * Resource ids are remembered so that either setter can re-apply both sides.
		 */
		private int left_drawableID = 0;
		private int right_drawableID = 0;
		
		public MultiButtonActionButton(Context context)
		{
			super(context);
			init(context);
		}
		
		@SuppressWarnings("deprecation")
		public void init(Context context)
		{
			StateListDrawable states = new StateListDrawable();
			
			// A StateListDrawable uses the first state that matches, so pressed must come before
			// focused and the empty state set goes last as the fallback.
			states.addState(new int[] {android.R.attr.state_pressed},
	            new ColorDrawable(getResources().getColor(android.R.color.darker_gray)));
			states.addState(new int[] {android.R.attr.state_focused},
		         new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			states.addState(new int[] { },
		         new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			
			setBackgroundDrawable(states);
			// Each button gets an equal weight of 1 in the container.
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    lParams.gravity = Gravity.CENTER;
		    lParams.weight = 1f;
				
			setLayoutParams(lParams);
			// Sizes in sp follow the user's font scale setting.
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		}
		
		public void setRightDrawableResID(int id)
		{
			this.right_drawableID = id;
			this.setCompoundDrawablesWithIntrinsicBounds(left_drawableID, 0, right_drawableID, 0);
		}
		
		public void setLeftDrawableResID(int id)
		{
			this.left_drawableID = id;
			this.setCompoundDrawablesWithIntrinsicBounds(left_drawableID, 0, right_drawableID, 0);
		}
	}

}
