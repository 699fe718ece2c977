/*
 * Holds client app configuration loaded from a JSON object, with each public field carrying a
 * default. Because loadValues runs in the constructor body, after the field initializers, the
 * defaults are already in place and whatever loading assigns is kept. Beyond plain field access,
 * the class finds image lists by name and wraps entries of the components JSON as list or
 * directory-entry component objects. It also picks which CMS images to download by comparing each
 * image's server timestamp with a stored one, or with the bundled assets' timestamp when none is
 * stored. The nested classes hold default component ids and access-authorization settings in the
 * same way.
 */
package com.fenrero.pfclient.module.test.data.imp;

import android.content.Context;
import android.content.res.AssetManager;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.data.DirEntryComponentObject;
import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.core.data.ListComponentObject;
import com.fenrero.pfclient.module.politician2.data.JSONManager;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.test.data.imp.properties.Color;
import com.fenrero.pfclient.util.CMSImages;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ClientInfoObject extends JSONBackedObject{

	/**
	 * An empty array by default, so getImagelist finds nothing rather than looping over null when
	 * the JSON supplies no lists.
	 */
	public ImagelistObject[] image_lists = new ImagelistObject[]{};
	public String authentication_failure_text;
	public String authentication_password_display_text;
	public String authentication_username_display_text;
	public String authentication_bad_un_pw_text;
	public ImagesetObject contest_accept_terms_button_highlighted_image;
	public ImagesetObject contest_accept_terms_button_image;
	public ImagesetObject contest_terms_button_highlighted_image;
	public ImagesetObject contest_terms_button_image;
	public boolean remove_home_screen = false;
	public Number updated = -1;
	public Number app_first_use_occurrence = 0;
	public Number contest_survey_id = 0;
	public Number sli_num_times_to_prompt_user = 0;
	public String app_first_use_text = "";
	public String app_first_use_style = "one_button_ok";
	public String directory_db_id = "";
	public String support_email_address = "support@vendor.example";
	public String android_google_analytics_id = "";
	public String garbage_default_name = "";
	public String garbage_default_number = "";
	public String android_app_url = "";
	public String amazon_app_store_url = "";
	public String contest_email_and_password_prompt_text = "";
	public String contest_agree_to_contest = "";
	public String contest_decline_contest = "";
	public String contest_initial_prompt_text = "";
	public String contest_no_contest_sli_login_prompt_text = "";
	public String contest_social_login_title_text = "";
	public String contest_social_login_explanation_text = "";
	public String contest_terms_and_conditions_title_text = "";
	public String contest_terms_and_conditions_body_text = "";
	public Number contest_num_times_to_prompt_user = 0;
	public String postcard_email_text = "";
	public String settings_tell_a_friend_label;
	public String settings_tell_a_friend_subject;
	public String android_image_main_screen;
	public Color color_ipad_button_background = null;
	public String il_rotating_ads = "";
	public String android_il_rotating_main = "";
	public String android_imagelist_rotating_banner_ads = "";
	public String help_image_list = "";
	public Color android_default_background = new Color(255,255,255);
	public String date_format = "yyyy-MM-dd";
	public String date_with_time_format = "yyyy-MM-dd HH:mm Z";
	public String lp_link_android = null;
	public boolean disable_twitter_sharing = false;
	public boolean disable_facebook_sharing = false;
	public boolean dir_show_distance_in_miles = false;
	public boolean contest_allow_infinite_entries_per_contest = true;
	public boolean use_sli_for_social = false;
	public boolean contest_enabled = false;
	public boolean postcard_allow_rotation = false;
	public boolean dir_show_header_label_in_entry = true;
	public boolean settings_show_app_feedback = true;
	public boolean settings_show_info_about_app = true;
	public boolean remove_settings_rate_this_app = false;
	public boolean settings_tell_a_friend_enabled = true;
	public boolean send_location_analytic_on_startup = false;
	public boolean geo_enable_debug = false;
	public boolean beacon_android_debug_enable = false;
	public String android_entry_rtb_css_style = null;
	public ImagesetObject splash_primary_image = null;
	public ImagesetObject splash_secondary_image = null;
	public ImagesetObject main_background_image = null;
	public String android_secondary_splash = "";
	public int geo_category_for_notifications = 0;
	public int geo_category_for_regions = 0;
	public String geo_accuracy = "";
	public int beacon_category_for_beacons = 0;
	public int beacon_category_for_notifications = 0;
	public SecretWordObject secret_word = null;
	public boolean rss_remove_snippet = false;
	public boolean u_no_search = false;
	public String video_file_to_play_on_startup = null;
	
	/**
	 * Built from an empty JSONObject, so this field starts as a non-null object holding its own
	 * declared defaults.
	 */
	public AccessAuth_CMSObject access_authorization = new AccessAuth_CMSObject(new JSONObject());
	public DefaultComponentObject default_component_ids = new DefaultComponentObject(new JSONObject());
	
	/**
	 * Component definitions keyed by id; getListComponentObject and getDirEntryComponentObject
	 * read their entries from here.
	 */
	public JSONObject components = new JSONObject();

	public ClientInfoObject(JSONObject jObj){
		super.loadValues(jObj);
	}
	
	public ClientInfoObject(String json) throws JSONException{
		this(new JSONObject(json));
	}
	
	/**
	 * JSONManager is given the application context, not the caller's context.
	 */
	public static ClientInfoObject initFromJSONManager(Context c){
		JSONObject j = JSONManager.getJSON(c.getApplicationContext());
		ClientInfoObject toReturn = new ClientInfoObject(j);
		return toReturn;
	}
	
	/**
	 * Entries with a null or empty name are skipped. The loop does not stop at a match, so with
	 * duplicate names the last one wins, and null is returned when none match.
	 */
	public ImagelistObject getImagelist(String name){
		ImagelistObject toReturn = null;
		
		if(image_lists != null){
			for(ImagelistObject io : image_lists){
				if(io.name != null && !io.name.isEmpty()){
					if(io.name.equals(name)){
						toReturn = io;
					}
				}
			}
		}
		
		return toReturn;
	}
	
	public ListComponentObject getListComponentObject(String id){
		ListComponentObject toReturn = null;
		try {
			// getJSONObject throws JSONException when the id is absent or not an object; the catch
			// leaves toReturn null, so callers must handle null.
			JSONObject jObj = components.getJSONObject(id);
			toReturn = new ListComponentObject(jObj);
		} catch (JSONException e) {
		}
		
		return toReturn;
	}
	
	public DirEntryComponentObject getDirEntryComponentObject(String id){
		DirEntryComponentObject toReturn = null;
		try {
			JSONObject jObj = components.getJSONObject(id);
			toReturn = new DirEntryComponentObject(jObj);
		} catch (JSONException e) {
		}
		
		return toReturn;
	}
	
	/**
	 * Returns the JSON entries of images whose server timestamp is newer than the local copy's
	 * timestamp.
	 */
	public static ArrayList<JSONObject> getImagesToDownload(Context c){
		ArrayList<JSONObject> toReturn = new ArrayList<JSONObject>();
		
		/*get current updated for all assets*/
		int originalUpdated = JSONManager.getAssetJSONTimestamp(c);
		
		/*this is the latest json*/
		JSONObject latestJSON = JSONManager.getJSON(c);
		// Candidate image entries are collected from the latest JSON by CMSImages.get_all_images.
		ArrayList<JSONObject> uri_possible = CMSImages.get_all_images(latestJSON);
		for(JSONObject jObj : uri_possible){
			String imageServerPath = jObj.optString("src");
			long latestUpdated = jObj.optLong("updated");
			// optLong yields 0 when updated is missing, so entries with no src, or with no
			// positive timestamp, are never downloaded.
			if(imageServerPath != null && !imageServerPath.isEmpty() && latestUpdated > 0){
				// The final path component serves both as the settings key and as the asset file
				// name.
				String imageName = FilenameUtils.getName(imageServerPath);
				/*get the updated for an image*/
				int currentUpdated = SettingsManager.getTimestamp(c, imageName);
				int localUpdated;
				
				/*if not found, test that the image even exists in the assets*/
				if(currentUpdated == -1){
					// A stored timestamp of -1 is treated as "never stored", so the bundled assets
					// are checked instead.
					AssetManager aM = c.getAssets();
					String localeString = c.getResources().getString(R.string.config_server_locale_code);
					// Bundled images live under a folder named by the configured server locale
					// code.
					String originalPath = localeString + "/" + imageName;
					try {
						// The stream is opened only to test that the asset exists and is closed at
						// once.
						InputStream curStream = aM.open(originalPath);
						curStream.close();
						
						/*image exists in assets, use asset updated*/
						localUpdated = originalUpdated;
					} catch (IOException e) {
						/*image does not exist in assets, use -1*/
						localUpdated = -1;
					}
				}else{
					localUpdated = currentUpdated;
				}
				
				/*if the latest updated is greater than the local, download*/
				if(latestUpdated > localUpdated){
					// For example, with latest 1500 and nothing stored: if the asset exists with
					// asset timestamp 1200, then 1500 > 1200 and the image is downloaded. If the
					// asset is missing, local is -1, so any positive latest downloads it. If 1600
					// is stored, then 1500 is not greater and the image is skipped.
					toReturn.add(jObj);
				}
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Default component ids; each Number field stays 0 unless the loaded JSON supplies a value.
	 */
	public static class DefaultComponentObject extends JSONBackedObject{		
		public Number android_entry_component = 0;
		public Number android_list_component = 0;
		public Number android_slide_menu_component = 0;
		
		public DefaultComponentObject(JSONObject jObj){
			super.loadValues(jObj);
		}
	}
	
	/**
	 * Access-authorization settings. renewal_date defaults to Long.MAX_VALUE, and accessauth_id
	 * defaults to -1 until the JSON provides values.
	 */
	public static class AccessAuth_CMSObject extends JSONBackedObject{		
		public String access_type = "";
		public String description = "";
		public int accessauth_id = -1;
		public Number renewal_date = Long.MAX_VALUE;
		public String information_html = "";
		public String failure_text = "";
		public String not_member_text = "";
		public String password_display_text = "";
		public String username_display_text = "";
		public String bad_un_pw_text = "";
		public Number auth_timeout = 0;
		
		/**
		 * As in the outer class, loadValues runs after these field defaults have been assigned.
		 */
		public AccessAuth_CMSObject(JSONObject jObj){
			super.loadValues(jObj);
		}
	}
}
