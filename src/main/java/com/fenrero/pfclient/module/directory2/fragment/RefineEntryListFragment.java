/*
 * Lets the user refine a category's entry list with filters grouped by category group, then
 * re-queries the entries. onCreateView adds one RefineGroupView per group, each given the same
 * filters map. The apply menu item runs a background database query with the current filter
 * values, replaces the contents of the caller's entries list in place and pops the back stack. All
 * setters must be called before the view is created.
 */
package com.fenrero.pfclient.module.directory2.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.Category;
import com.fenrero.pfclient.module.directory.data.CategoryGroup;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Entity;
import com.fenrero.pfclient.module.directory.data.Filter;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.view.RefineGroupView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class RefineEntryListFragment extends BaseFragment {

	private ArrayList<CategoryGroup> categoryGroups;
	private ArrayList<RefineGroupView> refineGroupViews;
	/**
	 * One map shared by every RefineGroupView and read in full when applying.
	 */
	private HashMap<String, Filter> filters;
	private Category category;
	/**
	 * Owned by the caller; applying replaces its contents rather than the reference, so whoever
	 * holds the same list sees the refined entries.
	 */
	private ArrayList<Entity> entries;

	public void setCategory(Category category) {
		this.category = category;
	}

	public void setEntries(ArrayList<Entity> entries) {
		this.entries = entries;
	}

	public void setCategoryGroups(ArrayList<CategoryGroup> categoryGroups) {
		this.categoryGroups = categoryGroups;
	}

	public void setFilters(HashMap<String, Filter> filters) {
		this.filters = filters;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refineGroupViews = new ArrayList<RefineGroupView>();
		setHasOptionsMenu(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View toReturn = inflater.inflate(
				R.layout.fragment_directory2_refineentrylist, null);

		LinearLayout content = (LinearLayout) toReturn
				.findViewById(R.id.fragment_directory2_refineentrylist_content);
		// Without groups the content area stays empty.
		if (categoryGroups != null) {
			for (CategoryGroup group : this.categoryGroups) {
				RefineGroupView groupView = new RefineGroupView(
						container.getContext(), group, this.filters);
				content.addView(groupView);
				this.refineGroupViews.add(groupView);
			}
		}

		return toReturn;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_directory2_refine, menu);
	} // onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean to_return = false;

		if (item.getItemId() == R.id.menu_directory2_refine_apply) {
			// Create async task
			// Apply new filters
			AsyncTask<String, Integer, Long> aTask = new AsyncTask<String, Integer, Long>() {

				@Override
				protected Long doInBackground(String... params) {
					if (category != null) {
						// filters is assumed set whenever a category is.
						Collection<Filter> filterValues = filters.values();
						int category_id = category.getID();
						DB db = new DB(getActivity());
						// The category id is passed as a decimal string, e.g. 12 becomes "12",
						// with the current filter values and no third argument.
						ArrayList<Entity> curEntries = db
								.getEntities(
										String.format("%d", category_id),
										filterValues,
										null);
						// The list is cleared and refilled on the background thread.
						entries.clear();
						entries.addAll(curEntries);
					}
					return null;
				}

				// onPostExecute runs on the main thread, where the back stack can be popped; it
				// also pops when there was no category and nothing was queried.
				protected void onPostExecute(Long result) {
					super.onPostExecute(result);

					// Return to the previous fragment
					getFragmentManager().popBackStack();
				}

			};

			aTask.execute();

			// Marking the click handled keeps it from reaching super.
			to_return = true;
		} // if

		if (!to_return) {
			to_return = super.onOptionsItemSelected(item);
		} // if

		return to_return;
	} // onOptionsItemSelected
}
