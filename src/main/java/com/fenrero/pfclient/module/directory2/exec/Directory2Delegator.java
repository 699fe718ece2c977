/*
 * Maps flow names to D2DHandler subclasses and runs the resolved handler inside an AsyncTask: a
 * pre step, a background step, then a post step on the UI thread. HandlerObject carries the
 * button, ids and search text between steps. A handler chains to the next screen by creating a new
 * delegator and calling handle with another name. The static helpers open the entry list for a
 * category or the property list for an entry.
 */
package com.fenrero.pfclient.module.directory2.exec;

import android.content.Context;
import android.os.AsyncTask;

import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.data.Delegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;

/**
 * Proxy class for delegating to AsyncTasks that handle special flows in Directory2
 */
public class Directory2Delegator extends Delegator<D2DHandler> {
	/**
	 * These keys are registered in the constructor; if resolve returns no handler for a name,
	 * handle does nothing.
	 */
	public static String CATEGORY_LIST = "category_list";
	public static String ENTRY_MAP = "entry_map";
	public static String ENTRY_LIST = "entry_list";
	public static String PROPERTY_LIST = "property_list";
	public static String CATEGORY_SEARCH_LIST = "category_search_list";
	
	/**
	 * Each instance registers all five flow names with their handler classes, so any delegator can
	 * start any flow.
	 */
	public Directory2Delegator() {
		super.addHandler(Directory2Delegator.CATEGORY_LIST, CategoryListHandler.class);
		super.addHandler(Directory2Delegator.ENTRY_MAP, EntryMapHandler.class);
		super.addHandler(Directory2Delegator.ENTRY_LIST, EntryListHandler.class);
		super.addHandler(Directory2Delegator.PROPERTY_LIST, PropertyListHandler.class);
		super.addHandler(Directory2Delegator.CATEGORY_SEARCH_LIST, SearchResultListHandler.class);
	}
	
	/**
	 * Data and activity are set before execute because forPreExecute runs as soon as the task
	 * starts, and every step reads both.
	 */
	public void handle(DrawerBaseActivity activity, String type, HandlerObject data) {
		D2DHandler curHandler = super.resolve(type);
		if (curHandler != null) {
			curHandler.setData(data);
			curHandler.setActivity(activity);
			// A new task is made per call, since an AsyncTask instance can be executed only once.
			D2DAsyncTask dat = new D2DAsyncTask(curHandler);
			dat.execute();
		}
	}
	
	/**
	 * When the context is not a DrawerBaseActivity, nothing is shown.
	 */
	public static void showCategoryForId(Integer category_id, Context context) {
		HandlerObject handlerObject = new HandlerObject();
		handlerObject.setCategoryId(category_id);
		Directory2Delegator delegator = new Directory2Delegator();
		if (context instanceof DrawerBaseActivity) {
			DrawerBaseActivity dba = (DrawerBaseActivity)context;
			delegator.handle(dba, Directory2Delegator.ENTRY_LIST, handlerObject);
		}
	}
	
	public static void showEntryForId(Integer entry_id, Context context) {
		HandlerObject handlerObject = new HandlerObject();
		handlerObject.setEntryId(entry_id);
		Directory2Delegator delegator = new Directory2Delegator();
		if (context instanceof DrawerBaseActivity) {
			DrawerBaseActivity dba = (DrawerBaseActivity)context;
			delegator.handle(dba, Directory2Delegator.PROPERTY_LIST, handlerObject);
		}
	}
	
	/**
	 * Bridges the AsyncTask lifecycle to the handler. forPreExecute and forPostExecute run on the
	 * UI thread and forBackground runs on a worker thread. The Long result is always null.
	 */
	public static class D2DAsyncTask extends AsyncTask<String, Integer, Long> {
		private D2DHandler handler;
		
		public D2DAsyncTask(D2DHandler handler) {
			this.handler = handler;
		}
		
		@Override
		protected void onPreExecute() {
			if (this.handler != null) {
				this.handler.forPreExecute();
			}
		}
		
		@Override
		protected Long doInBackground(String... params) {
			if (this.handler != null) {
				this.handler.forBackground();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			if (this.handler != null) {
				this.handler.forPostExecute();
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * An id of -1 means unset. Handlers test for it as > 0, > -1 or < 0, depending on the step.
	 */
	public static class HandlerObject {
		public CMSButton button = null;
		public Integer category_id = -1;
		public Integer entry_id = -1;
		public String search = null;
		
		public CMSButton getButton() {
			return button;
		}
		public void setButton(CMSButton button) {
			this.button = button;
		}
		public void setCategoryId(Integer category_id) {
			this.category_id = category_id;
		}
		public Integer getCategoryId() {
			return category_id;
		}
		public void setEntryId(Integer entry_id) {
			this.entry_id = entry_id;
		}
		public Integer getEntryId() {
			return entry_id;
		}
		public void setSearch(String search) {
			this.search = search;
		}
		public String getSearch() {
			return search;
		}
	}
}
