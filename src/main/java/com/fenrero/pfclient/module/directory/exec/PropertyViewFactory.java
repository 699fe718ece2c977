/*
 * Maps a directory property's type string to the view class that renders it and builds that view
 * by reflection. The static map is filled once and wrapped unmodifiable. getViewFromData and
 * hasView both look up Property.getPropType() in it, so a type counts as renderable exactly when
 * it is a key. Several keys share a view class: text and short_text, entry_ref and dir_entry_ref,
 * and category_ref and dir_category_ref.
 */
package com.fenrero.pfclient.module.directory.exec;

import android.content.Context;
import android.util.Log;

import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.directory.ui.view.ActionPlanView;
import com.fenrero.pfclient.module.directory.ui.view.ActiveHTMLView;
import com.fenrero.pfclient.module.directory.ui.view.AddressView;
import com.fenrero.pfclient.module.directory.ui.view.BaseDirectoryView;
import com.fenrero.pfclient.module.directory.ui.view.CategoryLinkView;
import com.fenrero.pfclient.module.directory.ui.view.DBImageView;
import com.fenrero.pfclient.module.directory.ui.view.DateView;
import com.fenrero.pfclient.module.directory.ui.view.EmailView;
import com.fenrero.pfclient.module.directory.ui.view.EntryLinkView;
import com.fenrero.pfclient.module.directory.ui.view.HTMLView;
import com.fenrero.pfclient.module.directory.ui.view.ImageView;
import com.fenrero.pfclient.module.directory.ui.view.ImagelistView;
import com.fenrero.pfclient.module.directory.ui.view.LatLongView;
import com.fenrero.pfclient.module.directory.ui.view.PhoneView;
import com.fenrero.pfclient.module.directory.ui.view.ScheduleView;
import com.fenrero.pfclient.module.directory.ui.view.ShortTextView;
import com.fenrero.pfclient.module.directory.ui.view.TwitterView;
import com.fenrero.pfclient.module.directory.ui.view.URLButtonView;
import com.fenrero.pfclient.module.directory.ui.view.URLView;
import com.fenrero.pfclient.module.directory.ui.view.VideoFileView;
import com.fenrero.pfclient.module.directory.ui.view.VideoView;
import com.fenrero.pfclient.module.directory.ui.view.XYLocationView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PropertyViewFactory {
	/**
	 * Public read-only lookup keyed by exact, case-sensitive type strings; calling put on it
	 * throws UnsupportedOperationException.
	 */
	public static final Map<String, Class<? extends BaseDirectoryView>> propTypes;
	static {
		Map<String, Class<? extends BaseDirectoryView>> temp_map = new HashMap<String, Class<? extends BaseDirectoryView>>();
		temp_map.put("text", ShortTextView.class);
		temp_map.put("short_text", ShortTextView.class);
		temp_map.put("address", AddressView.class);
		temp_map.put("url", URLView.class);
		temp_map.put("url_button", URLButtonView.class);
		temp_map.put("phone", PhoneView.class);
		temp_map.put("email", EmailView.class);
		temp_map.put("html", HTMLView.class);
		temp_map.put("active_html", ActiveHTMLView.class);
		temp_map.put("youtubevideo", VideoView.class);
		temp_map.put("category_ref", CategoryLinkView.class);
		temp_map.put("entry_ref", EntryLinkView.class);
		temp_map.put("image", ImageView.class);
		temp_map.put("imagelist", ImagelistView.class);
		temp_map.put("date", DateView.class);
		temp_map.put("latlong", LatLongView.class);
		temp_map.put("schedule_date", ScheduleView.class);
		temp_map.put("twitter", TwitterView.class);
		temp_map.put("xylocation", XYLocationView.class);
		temp_map.put("dir_entry_ref", EntryLinkView.class);
		temp_map.put("dir_category_ref", CategoryLinkView.class);
		temp_map.put("dbimage", DBImageView.class);
		temp_map.put("action_plan", ActionPlanView.class);
		temp_map.put("video_file", VideoFileView.class);
		propTypes = Collections.unmodifiableMap(temp_map);
	}
	
	/**
	 * Returns a new view built through the class's public (Context, Property) constructor, or null
	 * when the type is not mapped or construction fails. A view class without that exact public
	 * constructor raises NoSuchMethodException, which is logged and turned into null. Exceptions
	 * thrown inside the view's constructor arrive wrapped as InvocationTargetException. Example:
	 * type "dir_entry_ref" yields new EntryLinkView(context, property).
	 */
	public static BaseDirectoryView getViewFromData(Context context, Property property) {
		BaseDirectoryView toReturn = null;		
		String prop_type = property.getPropType();
		
		Class<? extends BaseDirectoryView> rawClass = propTypes.get(prop_type);
		if(rawClass != null) {
			Constructor<?> contextCon;
			try {
				contextCon = rawClass.getConstructor(Context.class, Property.class);
				toReturn = (BaseDirectoryView) contextCon.newInstance(context, property);
			} catch (NoSuchMethodException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				Log.e("PropertyViewFactory", "Could not create view for property type " + prop_type, e);
			}
			
		}
		
		return toReturn;
	}
	
	/**
	 * True only if the type is a map key. It attempts no construction, so getViewFromData can
	 * still return null for a type accepted here.
	 */
	public static boolean hasView(Property property) {
		boolean toReturn = false;
		
		String prop_type = property.getPropType();
		if(propTypes.containsKey(prop_type)) {
			toReturn = true;
		}
		
		return toReturn;
	}
}
