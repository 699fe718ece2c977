/*
 * Picks which map fragment a button opens by parsing its target as JSON. Google Play services must
 * be available, or null is returned with no message; when offline a toast is shown and null is
 * returned. A target with map_id goes to MapFragment as raw text with the label. Without map_id,
 * routes_format "webtech" selects MapRoutesFragment, and a non-empty kml array selects
 * KMLMapFragment, built from the first kml entry, the home location and the toolbar.
 */
package com.fenrero.pfclient.module.politician2;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.map.ui.fragment.MapRoutesFragment;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.KMLMapFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.MapFragment;
import com.fenrero.pfclient.util.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapButtonHandler implements ButtonDelegator.BaseButtonHandler
{
	@Override
	public BaseFragment getFragment(CMSButton b, Context c) 
	{
		BaseFragment toReturn = null;
		if(NetworkUtils.checkGooglePlayServices(c))
		{
			if(NetworkUtils.isOnline(c))
			{
				try
				{
					JSONObject target_json = new JSONObject(b.getTarget());
					if(!target_json.has("map_id"))
					{
						// optString yields an empty string when the key is absent, so only an
						// exact "webtech" picks the routes fragment; with neither that value nor
						// any kml entries, the result stays null.
						JSONArray kml = target_json.optJSONArray("kml");
						String routesFormat = target_json.optString("routes_format");
						
						if( routesFormat != null && routesFormat.equals("webtech"))
						{
							MapRoutesFragment frag = new MapRoutesFragment();
							frag.setButtonJSON(target_json);
							
							toReturn = frag;
						}
						else if(kml != null && kml.length() > 0)
						{
							// Only the first kml entry is used, and a missing name, url or
							// homelocation throws, so the catch below leaves the result null.
							JSONObject obj = kml.getJSONObject(0);
							String name = obj.getString("name");
							String url = obj.getString("url");
							
							Bundle args = new Bundle();
							args.putString("kml_name", name);
							args.putString("kml_url", url);
							args.putString("kml_title", b.getLabel());
							// homelocation is read as [lat, lng]; for example, [51.5, -0.12] gives
							// lat 51.5 and lng -0.12.
							JSONArray homelocation = target_json.getJSONArray("homelocation");
							double lat = homelocation.getDouble(0);
							double lng = homelocation.getDouble(1);
		
							args.putDouble("homelocation_lat", lat);
							args.putDouble("homelocation_lng", lng);
		
							// The test is on the raw target text, and once it passes, a missing
							// toolbar key throws.
							if(b.getTarget().contains("toolbar"))
							{
								JSONArray toolbar = target_json.getJSONArray("toolbar");
								if(toolbar.length() > 0)
								{
									// The two lists stay index-aligned, so tool_names[i] labels
									// tool_urls[i].
									ArrayList<String> tool_names = new ArrayList<String>();
									ArrayList<String> tool_urls = new ArrayList<String>();
		
									for(int i = 0; i < toolbar.length(); i++)
									{
										JSONObject toolbarObj = toolbar.getJSONObject(i); 
										String toolbarName = toolbarObj.getString("name");
										tool_names.add(toolbarName);
										String toolbarUrl = toolbarObj.getString("url");
										tool_urls.add(toolbarUrl);
									}
		
									args.putStringArrayList("toolbar_names", tool_names);
									args.putStringArrayList("toolbar_urls", tool_urls);
								}
							}
		
							KMLMapFragment frag = new KMLMapFragment();
							frag.setArguments(args);
							toReturn = frag;
						}	
					}
					else
					{
						Bundle args = new Bundle();
						args.putString("com.fenrero.pfclient.bundle.TARGET", b.getTarget());
						args.putString("com.fenrero.pfclient.bundle.LABEL", b.getLabel());
		
						MapFragment mFrag = new MapFragment();
						mFrag.setArguments(args);
						toReturn = mFrag;
					}
				}
				catch ( JSONException e )
				{
					// TODO: Logging.
				}
			}
			else
			{
				Toast.makeText(c, c.getString(R.string.error_no_internet_cms_button), Toast.LENGTH_LONG).show();
			}
		}
		// Null when Play services are missing, the device is offline, the JSON fails to parse or
		// no branch matched.
		return toReturn;
	}
}
