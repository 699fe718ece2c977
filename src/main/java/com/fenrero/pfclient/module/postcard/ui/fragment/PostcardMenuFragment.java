/*
 * Shows a two-entry menu for creating a new postcard or viewing the saved ones. onCreateView loads
 * the saved postcards as a JSON array from default shared preferences into the postcards field,
 * then fills a ListView whose clicks go to CreatePostcardItemClickListener. The listener relies on
 * the order the entries were added: position 0 creates and position 1 edits. Creation is capped by
 * the stored postcard count. Each accepted choice logs an analytics event and pushes the next
 * fragment onto the back stack through DrawerBaseActivity, using the clicked label as its action
 * bar title.
 */
package com.fenrero.pfclient.module.postcard.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PostcardMenuFragment extends BaseFragment
{
	/**
	 * Assigned in onCreateView and read by the click listener, so the limit check depends on the
	 * view having been created first.
	 */
	private JSONArray postcards;
	
	public class CreatePostcardItemClickListener implements OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
		{
			final String errMessage = getActivity().getApplicationContext().getResources().getString(R.string.error_postcard_limit_reached);
			String btnNeutral = getActivity().getApplicationContext().getResources().getString(R.string.stock_cancel);
			// Positions follow the order the two options are added in onCreateView; reordering
			// that list changes which branch runs.
			if (pos==0)
			{
				// The limit is ten saved postcards: with 9 stored the creator opens, while with 10
				// stored the error dialog is shown instead.
				if (postcards.length() < 10)
				{
					EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_postcard", "sub_create_postcard", null, null).build());
					goToNewPostcard(parent.getItemAtPosition(pos).toString());
				}
				else
				{
					// The dialog has a single neutral button that only dismisses it, leaving the
					// user on this menu.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(errMessage);
					builder.setNeutralButton(btnNeutral, new DialogInterface.OnClickListener() 
					{
	                    public void onClick(DialogInterface dialog, int which) 
	                    {
	                        dialog.dismiss();
	                    }
	                });
					builder.show();
				}
			}
			else if (pos==1)
			{
				EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_postcard", "sub_view_postcards", null, null).build());
				goToEditPostcard(parent.getItemAtPosition(pos).toString());
			}
		}
	}
	
	/**
	 * The hosting activity must be a DrawerBaseActivity or the cast throws. Pushing with a back
	 * stack lets Back return to this menu.
	 */
	public void goToNewPostcard(String title)
	{
		PostcardCreateNewFragment frag = new PostcardCreateNewFragment();
		DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
		frag.setActionBarTitle(title);
		parentActivity.showFragmentWithBackstack(frag);
	}
	
	public void goToEditPostcard(String title)
	{
		PostcardEditExistingFragment frag = new PostcardEditExistingFragment();
		DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
		frag.setActionBarTitle(title);
		parentActivity.showFragmentWithBackstack(frag);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// The array is stored under the "postcard_data" key; this read gets the current saved list
		// each time the view is built.
		String jsonString = sp.getString("postcard_data", "");
		// An empty array is assigned before parsing so that if the stored text fails to parse,
		// postcards keeps this value and the limit check counts zero.
		postcards = new JSONArray();
		try
		{
			postcards = new JSONArray(jsonString);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		} 
		ArrayList<String> options = new ArrayList<String>();
		options.add(getString(R.string.postcard_main_menu_button_new));
		options.add(getString(R.string.postcard_main_menu_button_edit));
		
		// Each entry is shown with the same drawer_list_item row layout the navigation drawer
		// uses.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.drawer_list_item, options);
		
		LinearLayout layout1 = (LinearLayout) inflater.inflate(R.layout.fragment_create_postcard, null);
		ListView lv = (ListView)layout1.findViewById(R.id.create_postcard_listview);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new CreatePostcardItemClickListener());
		
		
		View toReturn = layout1;
		return toReturn;
	}

}
