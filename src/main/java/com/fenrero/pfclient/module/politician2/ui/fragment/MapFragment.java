/*
 * Shows a map image in a touch-enabled SwissImageView. onCreateView parses the JSON target string
 * from the arguments and reads map_id. It builds the map URL through CMSPaths and starts an
 * HMACAsyncTask that reports back through doAction. doAction takes the hi-res path of the first
 * level from that JSON, turns it into a media URL and lets CacheImageAsyncTask load it into the
 * view.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.data.CMSPaths;
import com.fenrero.pfclient.module.politician2.data.CacheImageAsyncTask;
import com.fenrero.pfclient.module.politician2.data.HMACAsyncTask;
import com.fenrero.pfclient.module.politician2.ui.view.SwissImageView;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends BaseFragment implements
		HMACAsyncTask.JSON_ResponseAction {

	private SwissImageView content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout contentView = (LinearLayout) inflater.inflate(
				R.layout.fragment_map, null);
		
		Bundle curArguments = this.getArguments();
		// With no arguments the string stays empty. new JSONObject("") then throws JSONException,
		// which is caught below, so the layout comes back without a map view and doAction does
		// nothing.
		String targetString = "";
		if(curArguments != null) {
			targetString = curArguments.getString("com.fenrero.pfclient.bundle.TARGET");
		} 
		try {
			JSONObject target_json = new JSONObject(targetString);
			content = new SwissImageView(getActivity(), 0, 0, 2);
			content.setDrawModes(0, 0);
			content.enableTouch();

			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			content.setLayoutParams(lParams);
			
			contentView.addView(content);
			
			// getString throws JSONException when map_id is missing, and that skips the request.
			String map_id = target_json.getString("map_id");
			if(map_id != null) {
				String map_string = CMSPaths.getMapURL(this.getActivity(), map_id);
				URL map_url = new URL(map_string);
				
				HMACAsyncTask task = new HMACAsyncTask(this.getActivity(), map_url, this);
				// The task already holds its URL from the constructor, so an empty array is
				// passed.
				task.execute(new URL[0]);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch(MalformedURLException ex) {
		}
		
		return contentView;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void doAction(JSONObject json) {
		if(content != null && json != null) {
		String map_cms_path;
			try {
				map_cms_path = json.getJSONArray("levels").getJSONObject(0).getString("hires");
				String map_image_url = CMSPaths.getMedia_URL(this.getActivity(), map_cms_path);
			
				CacheImageAsyncTask ciat = new CacheImageAsyncTask(this.getActivity(), map_image_url, content);
				ciat.execute(new URL[0]);
			} catch (JSONException e) {
			}
		}
	}

}
