/*
 * Turns a press and release on a view into a call to TouchCaller.doAction and darkens the view
 * while it is pressed. A down event inside the view's on-screen bounds arms the action, an up
 * event fires it only when armed, and a cancel clears it. The armed flag carries state between the
 * events of one gesture.
 */
package com.fenrero.pfclient.module.politician2.ui.view;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * For click events and touch image events.
 *
 */
public class CustomTouchListener implements View.OnTouchListener 
{
	public TouchCaller caller;
	private boolean doAction;
	
	public CustomTouchListener(TouchCaller caller)
	{
		this.caller = caller;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		boolean handled = false;
		
		boolean inside = false;
		// Raw screen coordinates are compared with the view's screen position plus its hit-rect
		// size. The comparisons are strict, so touches exactly on an edge count as outside.
		int x_event = (int) event.getRawX();
	    int y_event = (int) event.getRawY();
	    
	    Rect hitRect = new Rect();
	    v.getHitRect(hitRect);
	    int[] offsets = new int[2];
	    
	    v.getLocationOnScreen(offsets);
	    int height = hitRect.bottom - hitRect.top;
	    int width = hitRect.right - hitRect.left;
	  
	    if((offsets[0] < x_event) && (x_event < offsets[0] + width) && (offsets[1] < y_event) && (y_event < offsets[1] + height)) 
	    {
	        inside = true;
	    }
	    
    	// Returning true for every down event keeps the following events of the gesture coming to
    	// this listener.
    	if (event.getAction() == MotionEvent.ACTION_DOWN) 
	    {
    		if(inside)
    		{
	    		doAction = true;
    		}
    		v.setBackgroundColor(Color.DKGRAY);
    		handled = true;
	    } 
    	else if(event.getAction() == MotionEvent.ACTION_UP)
    	{
    		// The up position is not checked; whether the action fires depends only on where the
    		// gesture started.
    		if(doAction)
    		{
	    	    v.setBackgroundColor(Color.TRANSPARENT);
		    	caller.doAction();
	    		doAction = false;
	    		handled = true;
    		}
    	}
    	else if (event.getAction() == MotionEvent.ACTION_CANCEL)
    	{
    		v.setBackgroundColor(Color.TRANSPARENT);
    		doAction = false;
    		handled = true;
    	}
		return handled;
	}
	
    public interface TouchCaller
    {
    	void doAction(); 
    }

}
