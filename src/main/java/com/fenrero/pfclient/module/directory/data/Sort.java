/*
 * Sorts entity lists in place by one of the SORT_* modes. The A-Z and date modes first put higher
 * sort_order values ahead, then compare names or dates. The distance mode orders by the distance
 * each entity cached through setDistanceTo.
 */
package com.fenrero.pfclient.module.directory.data;

import android.app.LauncherActivity;

import com.fenrero.pfclient.module.directory.data.type.DateValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Sort {
	
	public static final int SORT_NONE = 0;
	
	public static final int SORT_AZ = 1;
	
	public static final int SORT_DATE = 2;
	
	public static final int SORT_DIST = 3;
	
	private static class AZSort implements Comparator<Entity>{

		@Override
		public int compare(Entity lhs, Entity rhs) {
			int toReturn = 0;
			
			// Higher sort_order comes first: orders 5 and 1 give -1, putting the 5 ahead. Ties
			// fall back to a case-insensitive compare of the en names.
			if(lhs.getSortOrder() > rhs.getSortOrder()) {
				toReturn = -1;
			}
			else if(lhs.getSortOrder() < rhs.getSortOrder()) {
				toReturn = 1;
			}
			else {
				toReturn = lhs.getName(null).compareToIgnoreCase(rhs.getName(null));
			}
			
			return toReturn;
		}
		
	}
	
	private static class DateSort implements Comparator<Entity> {

		@Override
		public int compare(Entity lhs, Entity rhs) {
			
			int toReturn = 0;
			
			// Same sort_order rule as AZSort. Within a tie, entries without a date go last, then
			// today's entries go first, then the earliest start goes first.
			if(lhs.getSortOrder() > rhs.getSortOrder()) {
				toReturn = -1;
			}
			else if(lhs.getSortOrder() < rhs.getSortOrder()) {
				toReturn = 1;
			}
			else {
			
				DateValue lhs_date = lhs.getDateValue();
				DateValue rhs_date = rhs.getDateValue();

				// lhs_date of *nothing* sorts *after* rhs, which has a date
				if(lhs_date == null && rhs_date != null) {
					return 1;
				}

				// rhs_date of *nothing* sorts *after* lhs, which has a date
				if(rhs_date == null && lhs_date != null) {
					return -1;
				}

				// if both have no dates, they are equal
				if(lhs_date == null && rhs_date == null) {
					return 0;
				}

				// lhs is today but rhs is not
				if(lhs_date.isToday() && !rhs_date.isToday()) {
					return -1;
				}

				// rhs is today but lhs is not
				if(rhs_date.isToday() && !lhs_date.isToday()) {
					return 1;
				}

				// Both or neither are today: compare the start dates

				toReturn = lhs_date.getStart() != null ? (rhs_date.getStart() != null ? lhs_date.getStart().compareTo(rhs_date.getStart()) : -1) : 1;
			}
			
			return toReturn;
		}

	}
	
	private static class DistSort implements Comparator<Entity> {

		@Override
		public int compare(Entity lhs, Entity rhs) {
			
			// Entries with a location sort by ascending cached distance, nearest first. Entries
			// without one go last, and two without one tie. getDistance holds whatever
			// setDistanceTo last stored, so setDistanceTo must run on each entity first.
			if(lhs.hasDistance() && rhs.hasDistance()) {
				return lhs.getDistance() < rhs.getDistance() ? -1 : lhs.getDistance() == rhs.getDistance() ? 0 : 1;
			}
			else if(!lhs.hasDistance() && !rhs.hasDistance()){
				return 0;
			}
			else {
				return lhs.hasDistance() ? -1 : 1;
			}
			
		}

	}
	
	public static ArrayList<LauncherActivity.ListItem> sortForList(ArrayList<Entity> entities, int sort) {
		
		ArrayList<LauncherActivity.ListItem> toReturn = new ArrayList<LauncherActivity.ListItem>();
		
		return toReturn;
	}
	
	/**
	 * Sorts the given list in place with Collections.sort and returns that same list. A null list
	 * comes back as null, and SORT_NONE or any unknown mode leaves the order unchanged.
	 */
	public static ArrayList<Entity> sortEntities(ArrayList<Entity> entities, int sort) {
		
		if(entities != null) {
		
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
			
			if(sort == SORT_AZ) {
				Collections.sort(entities, new AZSort());
			}
			else if(sort == SORT_DATE) {
				Collections.sort(entities, new DateSort());
			}
			else if(sort == SORT_DIST) {
				Collections.sort(entities, new DistSort());
			}
		}
		return entities;
	}

}
