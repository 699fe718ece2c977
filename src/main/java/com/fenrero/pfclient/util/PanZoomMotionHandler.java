/*
 * Tracks touch pointers from the MotionEvents passed to currentEvent and turns them into a pan
 * offset and a two-finger midpoint. Down events add the pointer id to pointerList in arrival order
 * and store its starting coordinates. Each move moves the current coordinate map into
 * previousCoordMap, builds a new current map from the event, and recomputes the x/y delta from the
 * first listed pointer. Up and cancel events drop pointers. getXDelta, getYDelta and getMidPoint
 * read this state, so they describe the last event passed to currentEvent.
 */
package com.fenrero.pfclient.util;

import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;

import java.util.ArrayList;
import java.util.HashMap;

public class PanZoomMotionHandler {
	private boolean doMoveOnFirstPointerOnly=true;
	
	/**
	 * Pointer ids in the order they went down. Index 0 drives panning and is the first point of
	 * the midpoint pair. When that pointer lifts, the next-oldest pointer moves into index 0.
	 */
	private ArrayList<Integer> pointerList;
	/**
	 * Keyed by pointer id rather than by event index, because event indices shift as pointers lift
	 * while ids stay the same.
	 */
	private HashMap<Integer,PointerCoords> currentCoordMap;
	private HashMap<Integer,PointerCoords> previousCoordMap;
	/**
	 * Last event seen. getMidPoint reads live coordinates from it rather than from the maps.
	 */
	private MotionEvent curEvent=null;
	
	/**
	 * Holds the last move's offset. Down and up events leave it unchanged, so it keeps its old
	 * value until the next move.
	 */
	private float x_delta=0;
	private float y_delta=0;
	
	private float x_upper_boundary;
	private float y_upper_boundary;
	private float x_lower_boundary;
	private float y_lower_boundary;
	
	public PanZoomMotionHandler(){
		pointerList=new ArrayList<Integer>();
		currentCoordMap=new HashMap<Integer,PointerCoords>();
		previousCoordMap=new HashMap<Integer,PointerCoords>();
	}
	
	public void currentEvent(MotionEvent e){
		this.curEvent=e;
		
		int action=e.getActionMasked();
		int action_index=e.getActionIndex();
		// Boxed as Integer so that pointerList.remove(point_id) below calls remove(Object) and
		// removes by value. With list [0,2], lifting id 2 removes the value 2, not index 2.
		Integer point_id=e.getPointerId(action_index);
		
		switch(action)
		{
			case MotionEvent.ACTION_MOVE:
			{
				// Only the reference is kept here. The current map is replaced with a new HashMap
				// below rather than changed in place, so this old snapshot stays intact for the
				// delta.
				previousCoordMap=currentCoordMap;
				
				HashMap<Integer,PointerCoords> tempHash=new HashMap<Integer,PointerCoords>();
				for(Integer i:pointerList){
					// Converts the stable pointer id to this event's index before reading its
					// coordinates.
					int current_index=curEvent.findPointerIndex(i);
					PointerCoords tempCoord=new PointerCoords();
					curEvent.getPointerCoords(current_index, tempCoord);
					tempHash.put(i,tempCoord);
				}
				
				currentCoordMap=tempHash;
				handleMoveEvent();
			}
			break;
			
			case MotionEvent.ACTION_POINTER_DOWN:
			// A first touch and any later touch are recorded the same way, so movement works for
			// one or several pointers.
			case MotionEvent.ACTION_DOWN:
			{
				pointerList.add(point_id);
				PointerCoords initialCoord=new PointerCoords();
				e.getPointerCoords(action_index, initialCoord);
				currentCoordMap.put(point_id,initialCoord);
			}
			break;
			
			case MotionEvent.ACTION_CANCEL:
			{
				// A cancel drops every pointer, so the next gesture starts from an empty list.
				pointerList.clear();
				currentCoordMap.clear();
				previousCoordMap.clear();
			}
			break;
			
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			{
				pointerList.remove(point_id);
				currentCoordMap.remove(point_id);
				previousCoordMap.remove(point_id);
			}
			break;
		}
	}
	
	/**
	 * The delta is the first pointer's current position minus its previous one. For example,
	 * previous (100,200) and current (110,195) give a delta of (10,-5).
	 */
	private void handleMoveEvent(){
		float x_temp=0;
		float y_temp=0;
		
		currentCoordMap.keySet();
		//Movement is taken from the first recorded pointer only
		if(pointerList.size()>0){
			Integer i=pointerList.get(0);
			PointerCoords past_coords=previousCoordMap.get(i);
			float x_past=past_coords.getAxisValue(MotionEvent.AXIS_X);
			float y_past=past_coords.getAxisValue(MotionEvent.AXIS_Y);
			
			PointerCoords present_coords=currentCoordMap.get(i);
			float x_present=present_coords.getAxisValue(MotionEvent.AXIS_X);
			float y_present=present_coords.getAxisValue(MotionEvent.AXIS_Y);
			// x_temp starts at 0, so the stored delta covers one move only and is not a running
			// total.
			x_temp+=(x_present-x_past);
			y_temp+=(y_present-y_past);
			x_delta=x_temp;
			y_delta=y_temp;
		}
	}
	
	public float getXDelta(){
		return x_delta;
	}
	
	public float getYDelta(){
		return y_delta;
	}
	
	/*
	 * Returns the midpoint of the first two pointers as a PointerCoords. Returns empty
	 * coordinates if it can't find a midpoint.
	 */
	public PointerCoords getMidPoint(){
		PointerCoords returnCoords=new PointerCoords();
		
		try{
			if(pointerList.size()>=2 && curEvent!=null){
				PointerCoords zero_coords=new PointerCoords();
				curEvent.getPointerCoords(curEvent.findPointerIndex(pointerList.get(0)), zero_coords);
				
				PointerCoords one_coords=new PointerCoords();
				curEvent.getPointerCoords(curEvent.findPointerIndex(pointerList.get(1)), one_coords);
				
				
				float zero_X=zero_coords.getAxisValue(MotionEvent.AXIS_X);
				float zero_Y=zero_coords.getAxisValue(MotionEvent.AXIS_Y);
				float one_X=one_coords.getAxisValue(MotionEvent.AXIS_X);
				float one_Y=one_coords.getAxisValue(MotionEvent.AXIS_Y);
				
				// A plain average of the two positions: (100,100) and (300,200) give (200,150).
				float midX=(zero_X+one_X)/2;
				float midY=(zero_Y+one_Y)/2;
				
				returnCoords.setAxisValue(MotionEvent.AXIS_X, midX);
				returnCoords.setAxisValue(MotionEvent.AXIS_Y, midY);
			}
		}catch(IllegalArgumentException e){
			//Pointer index not available
		}

		return returnCoords;
	}
	
	/*
	 * Currently always returns empty coordinates.
	 */
	public PointerCoords getWeightedFocus(){
		PointerCoords returnCoords=new PointerCoords();
		
		return returnCoords;
	}
	
}
