/*
 * Collects image URLs and their update stamps from a CMS configuration JSON object so they can be
 * gathered in one list. Each get_r_ reader covers one part of the data: named image lists chosen
 * by keys such as help_image_list, single top-level image fields, image sets under fixed keys, and
 * button and tab targets whose target_type decides how their target JSON is searched. Buttons and
 * tabs are always combined through returnMergedJSONArrays before a reader scans them.
 * get_all_images runs the fourteen readers in a fixed order, concatenates their results and turns
 * each CMSImageData into a small JSON object with src and updated.
 */
package com.fenrero.pfclient.util;

import com.fenrero.pfclient.core.util.PLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so each call works solely on the JSONObject passed in
 * and keeps nothing between calls.
 */
public class CMSImages {

	/*
	 * Help screen image list images
	 */
	private static ArrayList<CMSImageData> get_r_1(JSONObject data){
		// Returns the images of the list whose name equals help_image_list; any JSONException,
		// such as a missing key, stops reading and the entries added so far are still returned.
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		try {
			JSONArray image_lists = data.getJSONArray("image_lists");
			String help_image_list = data.getString("help_image_list");
			JSONArray images = new JSONArray();
			// There is no break, so when several lists share the wanted name the last one wins;
			// with no match, images stays the empty array and the result is empty.
			for(int i = 0; i < image_lists.length(); i++){
				JSONObject curImage = image_lists.getJSONObject(i);
				if(!curImage.has("name")) continue;
				String ilName = curImage.getString("name");
				if(ilName.equals(help_image_list)){
					images = curImage.getJSONArray("images");
				}
			}
			for(int i = 0; i < images.length(); i++){
				JSONObject curImage = images.getJSONObject(i);
				// getString and getLong throw when a key is absent, so every image needs url@2x
				// and url@2x_updated even when the fallback is used; an empty url@2x switches both
				// source and stamp, e.g. url@2x empty with stamp 3, url a.png with url_updated 7
				// gives (a.png, 7).
				String src = curImage.getString("url@2x");
				long updated = curImage.getLong("url@2x_updated");
				if(src == null || src.isEmpty()){
					src = curImage.getString("url");
					updated = curImage.getLong("url_updated");
				}
				CMSImageData cid = new CMSImageData(src, updated);
				toReturn.add(cid);
			}
		} catch (JSONException e) {
			PLog.t("JSONException: " + e.toString());
		}
		return toReturn;
	}
	
	/*
	 * Rotating banner ad images
	 */
	private static ArrayList<CMSImageData> get_r_2(JSONObject data){
		// Same steps as get_r_1 for the list named by android_imagelist_rotating_banner_ads, but a
		// failure is dropped silently, leaving a partial or empty list.
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		try {
			JSONArray image_lists = data.getJSONArray("image_lists");
			String android_imagelist_rotating_banner_ads = data.getString("android_imagelist_rotating_banner_ads");
			JSONArray images = new JSONArray();
			for(int i = 0; i < image_lists.length(); i++){
				JSONObject curImage = image_lists.getJSONObject(i);
				// List entries without a name are skipped, as in the other list readers.
				if(!curImage.has("name")) continue;
				String ilName = curImage.getString("name");
				if(ilName.equals(android_imagelist_rotating_banner_ads)){
					if(curImage.has("name")){
						images = curImage.getJSONArray("images");
					}
				}
			}
			// A missing url@2x or stamp field in any image throws and ends the loop, so later
			// images in the list are not read.
			for(int i = 0; i < images.length(); i++){
				JSONObject curImage = images.getJSONObject(i);
				String src = curImage.getString("url@2x");
				long updated = curImage.getLong("url@2x_updated");
				if(src == null || src.isEmpty()){
					src = curImage.getString("url");
					updated = curImage.getLong("url_updated");
				}
				CMSImageData cid = new CMSImageData(src, updated);
				toReturn.add(cid);
			}
		} catch (JSONException e) {
		}
		return toReturn;
	}
	
	/*
	 * Rotating main screen image list images
	 */
	private static ArrayList<CMSImageData> get_r_3(JSONObject data){
		// Same steps again for the list named by android_il_rotating_main; here the failure is
		// logged before the partial list is returned.
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		try {
			JSONArray image_lists = data.getJSONArray("image_lists");
			String android_il_rotating_main = data.getString("android_il_rotating_main");
			JSONArray images = new JSONArray();
			for(int i = 0; i < image_lists.length(); i++){
				JSONObject curImage = image_lists.getJSONObject(i);
				if(!curImage.has("name")) continue;
				String ilName = curImage.getString("name");
				if(ilName.equals(android_il_rotating_main)){
					images = curImage.getJSONArray("images");
				}
			}
			for(int i = 0; i < images.length(); i++){
				JSONObject curImage = images.getJSONObject(i);
				String src = curImage.getString("url@2x");
				long updated = curImage.getLong("url@2x_updated");
				if(src == null || src.isEmpty()){
					src = curImage.getString("url");
					updated = curImage.getLong("url_updated");
				}
				CMSImageData cid = new CMSImageData(src, updated);
				toReturn.add(cid);
			}
		} catch (JSONException e) {
			PLog.t(e.toString());
		}
		return toReturn;
	}
	
	/*
	 * Secondary Splash Screen Image
	 */
	public static ArrayList<CMSImageData> get_r_4(JSONObject data){
		// Yields one entry or none: if either key is missing the exception comes before add, so
		// the list stays empty.
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		try {
			String src = data.getString("android_secondary_splash");
			long updated = data.getLong("android_secondary_splash_updated");
			CMSImageData cid = new CMSImageData(src, updated);
			toReturn.add(cid);
		} catch(JSONException e){
		}
		return toReturn;
	}
	
	/*
	 * Button Images
	 */
	public static ArrayList<CMSImageData> get_r_5(JSONObject data){
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		try {
			// Both buttons and tabs must exist; a missing array throws and this reader returns
			// nothing.
			JSONArray buttons_partial = data.getJSONArray("buttons");
			JSONArray tabs_partial = data.getJSONArray("tabs");
			JSONArray complete = returnMergedJSONArrays(buttons_partial, tabs_partial);
			
			for(int i  = 0; i < complete.length(); i++){
				JSONObject button = complete.getJSONObject(i);
				// getString throws if a button or tab lacks target_type, which ends the whole
				// scan, not just this entry.
				String target_type = button.getString("target_type");
				if(target_type.equals("parent")){
					String target = button.getString("target");
					// The target field holds JSON as a string, so it is parsed here; a parent
					// target without an images object stops the scan.
					JSONObject t_obj = new JSONObject(target);
					JSONObject images = t_obj.getJSONObject("images");
					
					// Missing keys give null and -1, so the portrait entry is added only when both
					// the URL and the stamp are present; an empty URL still passes here, unlike
					// the landscape check below.
					String src = images.optString("android@normal", null);
					long updated = images.optLong("android@normal_updated", -1);
					if(src != null && updated > -1){
						CMSImageData cid = new CMSImageData(src, updated);
						toReturn.add(cid);
					}
					
					String ws_src = images.optString("android@landscape", null);
					long ws_updated = images.optLong("android@landscape_updated", -1);
					if(ws_src != null && !ws_src.isEmpty() && ws_updated > -1){
						CMSImageData cid = new CMSImageData(ws_src, ws_updated);
						toReturn.add(cid);
					}
				}
			}
		} catch(JSONException e){
		}
		return toReturn;
	}
	
	/*
	 * Main Screen Image
	 */
	public static ArrayList<CMSImageData> get_r_6(JSONObject data){
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		try {
			// Like get_r_4 but for the main screen image: one entry, or an empty list when either
			// key is missing.
			String src = data.getString("android_image_main_screen");
			long updated = data.getLong("android_image_main_screen_updated");
			CMSImageData cid = new CMSImageData(src, updated);
			toReturn.add(cid);
		} catch (JSONException e){
		}
		return toReturn;
	}
	
	/*
	 * JSON Merge utility
	 */
	public static JSONArray returnMergedJSONArrays(JSONArray arr1, JSONArray arr2) throws JSONException {
	    JSONArray toReturn = new JSONArray();
	    // When either input is null the result is empty even if the other array has items;
	    // otherwise arr1's elements come first, then arr2's, so in every caller buttons precede
	    // tabs.
	    if((arr1 == null) || (arr2 == null)) return toReturn;
	    for (int i = 0; i < arr1.length(); i++) {
	        Object curObj = arr1.get(i);
	        toReturn.put(curObj);
	    }
	    for(int i = 0; i < arr2.length(); i++){
	    	Object curObj = arr2.get(i);
	    	toReturn.put(curObj);
	    }
	    return toReturn;
	}
	
	/*
	 * Images of the image lists targeted by buttons and tabs
	 */
	public static ArrayList<CMSImageData> get_r_7(JSONObject data){
		// For each button or tab of type image_list, adds the images of the list whose name equals
		// its target, e.g. target promo reads the list named promo; a target with no matching list
		// adds nothing, and a list targeted twice is read twice.
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		try {
			JSONArray buttons_partial = data.getJSONArray("buttons");
			JSONArray tabs_partial = data.getJSONArray("tabs");
			JSONArray complete = returnMergedJSONArrays(buttons_partial, tabs_partial);
			JSONArray image_lists = data.getJSONArray("image_lists");
			
			for(int i  = 0; i < complete.length(); i++){
				JSONObject button = complete.getJSONObject(i);
				String target_type = button.getString("target_type");
				if(target_type.equals("image_list")){
					String target = button.getString("target");
					
					JSONArray images = null;
					
					// The first list with a matching name and an images array is used; a matching
					// list without images leaves images null, so the search carries on to later
					// lists.
					for(int l = 0; l < image_lists.length(); l++){
						if(images != null) break; // If we've got a result, stop searching.
						JSONObject image_list = image_lists.getJSONObject(l);
						// optString does not return null here, so unnamed lists are still compared
						// against the target.
						String il_name = image_list.optString("name");
						if(il_name != null && il_name.equals(target)){
							images = image_list.optJSONArray("images");
						}
					}
					
					if(images != null){
						for(int l = 0; l < images.length(); l++){
							// Array entries that are not objects are skipped instead of aborting
							// the reader.
							JSONObject image = images.optJSONObject(l);
							if(image != null){
								// optString and optLong default to an empty string and 0, so a
								// missing url@2x falls back to url and url_updated, which must
								// then both exist; otherwise getString or getLong throws and the
								// reader returns what it has.
								String src = image.optString("url@2x");
								long updated = image.optLong("url@2x_updated");
								if(src == null || src.isEmpty()){
									src = image.getString("url");
									updated = image.getLong("url_updated");
								}
								// Entries with a negative stamp are dropped.
								if(src != null && updated > -1){
									CMSImageData to_add = new CMSImageData(src, updated);
									toReturn.add(to_add);
								}
							}
						}
					}
				}
			}
			
		} catch (JSONException e){
		}
		return toReturn;
	}
	
	/*
	 * Images of the image lists targeted by buttons and tabs
	 */
	public static ArrayList<CMSImageData> get_r_8(JSONObject data){
		// Runs the same steps as get_r_7 on the same data.
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		try {
			JSONArray buttons_partial = data.getJSONArray("buttons");
			JSONArray tabs_partial = data.getJSONArray("tabs");
			JSONArray complete = returnMergedJSONArrays(buttons_partial, tabs_partial);
			JSONArray image_lists = data.getJSONArray("image_lists");
			
			for(int i  = 0; i < complete.length(); i++){
				JSONObject button = complete.getJSONObject(i);
				String target_type = button.getString("target_type");
				if(target_type.equals("image_list")){
					String target = button.getString("target");
					
					JSONArray images = null;
					
					for(int l = 0; l < image_lists.length(); l++){
						if(images != null) break; // If we've got a result, stop searching.
						JSONObject image_list = image_lists.getJSONObject(l);
						String il_name = image_list.optString("name");
						if(il_name != null && il_name.equals(target)){
							images = image_list.optJSONArray("images");
						}
					}
					
					if(images != null){
						for(int l = 0; l < images.length(); l++){
							JSONObject image = images.optJSONObject(l);
							if(image != null){
								String src = image.optString("url@2x");
								long updated = image.optLong("url@2x_updated");
								if(src == null || src.isEmpty()){
									src = image.getString("url");
									updated = image.getLong("url_updated");
								}
								if(src != null && updated > -1){
									CMSImageData to_add = new CMSImageData(src, updated);
									toReturn.add(to_add);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e){
		}
		return toReturn;
	}
	
	/*
	 * Mood tracker images
	 */
	public static ArrayList<CMSImageData> get_r_9(JSONObject data){
		// Handles mood_tracker targets in two passes: matching buttons and tabs are collected
		// first, then each target is parsed and searched.
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		try {
			JSONArray buttons_partial = data.getJSONArray("buttons");
			JSONArray tabs_partial = data.getJSONArray("tabs");
			JSONArray complete = returnMergedJSONArrays(buttons_partial, tabs_partial);
			ArrayList<JSONObject> mood_buttons = new ArrayList<JSONObject>();
			
			for(int i = 0; i < complete.length(); i++){
				JSONObject curButton = complete.getJSONObject(i);
				String tt = curButton.getString("target_type");
				if(tt.equals("mood_tracker")){
					mood_buttons.add(curButton);
				}
			}
			
			for(JSONObject button : mood_buttons){
				// optString yields an empty string when target is absent, which fails to parse and
				// ends the reader.
				String target_raw = button.optString("target");
				JSONObject target_json = new JSONObject(target_raw); // Parse the button's target JSON from the raw string
				// Every target must contain a moods array; inside each mood, any field that is an
				// object with android@normal becomes an entry, so one mood may give several
				// images.
				JSONArray moods = target_json.getJSONArray("moods");
				for(int i = 0; i < moods.length(); i++){
					JSONObject curMood = moods.getJSONObject(i);
					Iterator<String> iter = curMood.keys();
					while(iter.hasNext()){
						String s = iter.next();
						Object value_raw = curMood.get(s);
						if(value_raw instanceof JSONObject){
							JSONObject value_json = (JSONObject) value_raw;
							if(value_json.has("android@normal")){
								String url = value_json.getString("android@normal");
								// getLong throws if android@normal_updated is absent, which stops
								// the whole reader, unlike the opt-based checks in get_r_5.
								Long updated = value_json.getLong("android@normal_updated");
								CMSImageData toAdd = new CMSImageData(url, updated);
								toReturn.add(toAdd);
							}
						}
					}
				}
				// The target's own top-level object fields are then checked the same way; moods is
				// an array, so it is not matched here.
				Iterator<String> iter = target_json.keys();
				while(iter.hasNext()){
					String s = iter.next();
					Object value_raw = target_json.get(s);
					if(value_raw instanceof JSONObject){
						JSONObject value_json = (JSONObject) value_raw;
						if(value_json.has("android@normal")){
							String url = value_json.getString("android@normal");
							Long updated = value_json.getLong("android@normal_updated");
							CMSImageData toAdd = new CMSImageData(url, updated);
							toReturn.add(toAdd);
						}
					}
				}
				
			}
		} catch (JSONException e){
		}
		return toReturn;
	}
	
	/*
	 * Collector card and puck images
	 */
	public static ArrayList<CMSImageData> get_r_10(JSONObject data){
		// Handles collector_card targets; each parsed target must hold both cards and pucks
		// arrays, otherwise the exception ends the reader.
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		try {
			JSONArray buttons_partial = data.getJSONArray("buttons");
			JSONArray tabs_partial = data.getJSONArray("tabs");
			JSONArray complete = returnMergedJSONArrays(buttons_partial, tabs_partial);
			ArrayList<JSONObject> target_types = new ArrayList<JSONObject>();
			
			for(int i = 0; i < complete.length(); i++){
				JSONObject curButton = complete.getJSONObject(i);
				String tt = curButton.getString("target_type");
				if(tt.equals("collector_card")){
					target_types.add(curButton);
				}
			}
			
			for(JSONObject button : target_types){
				String target_raw = button.optString("target");
				JSONObject target_json = new JSONObject(target_raw); // Parse the button's target JSON from the raw string
				
				// Cards
				JSONArray cards = target_json.getJSONArray("cards");
				// Cards are searched like moods: any object field of a card that has
				// android@normal adds an entry.
				for(int i = 0; i < cards.length(); i++){
					JSONObject curObj = cards.getJSONObject(i);
					Iterator<String> iter = curObj.keys();
					while(iter.hasNext()){
						String s = iter.next();
						Object value_raw = curObj.get(s);
						if(value_raw instanceof JSONObject){
							JSONObject value_json = (JSONObject) value_raw;
							if(value_json.has("android@normal")){
								String url = value_json.getString("android@normal");
								Long updated = value_json.getLong("android@normal_updated");
								CMSImageData toAdd = new CMSImageData(url, updated);
								toReturn.add(toAdd);
							}
						}
					}
				}
				
				// Pucks
				JSONArray pucks = target_json.getJSONArray("pucks");
				for(int i = 0; i < pucks.length(); i++){
					JSONObject curObj = pucks.getJSONObject(i);
					// Each puck must have a puck_image object, and only that object is checked,
					// not the puck's other fields.
					JSONObject puck_image = curObj.getJSONObject("puck_image");
					if(puck_image.has("android@normal")){
						String url = puck_image.getString("android@normal");
						Long updated = puck_image.getLong("android@normal_updated");
						CMSImageData toAdd = new CMSImageData(url, updated);
						toReturn.add(toAdd);
					}
				}
				
				// Top-level images of the target
				Iterator<String> iter = target_json.keys();
				while(iter.hasNext()){
					String s = iter.next();
					Object value_raw = target_json.get(s);
					if(value_raw instanceof JSONObject){
						JSONObject value_json = (JSONObject) value_raw;
						if(value_json.has("android@normal")){
							String url = value_json.getString("android@normal");
							Long updated = value_json.getLong("android@normal_updated");
							CMSImageData toAdd = new CMSImageData(url, updated);
							toReturn.add(toAdd);
						}
					}
				}
			}
		} catch (JSONException e){
		}
		return toReturn;
	}
	
	/*
	 * Membership card images
	 */
	private static ArrayList<CMSImageData> get_r_11(JSONObject data){
		// Handles membership_card targets; only the top-level object fields of each parsed target
		// are checked.
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		try {
			JSONArray buttons_partial = data.getJSONArray("buttons");
			JSONArray tabs_partial = data.getJSONArray("tabs");
			JSONArray complete = returnMergedJSONArrays(buttons_partial, tabs_partial);
			ArrayList<JSONObject> target_types = new ArrayList<JSONObject>();
			
			for(int i = 0; i < complete.length(); i++){
				JSONObject curButton = complete.getJSONObject(i);
				String tt = curButton.getString("target_type");
				if(tt.equals("membership_card")){
					target_types.add(curButton);
				}
			}
			
			for(JSONObject button : target_types){
				String target_raw = button.optString("target");
				JSONObject target_json = new JSONObject(target_raw); // Parse the button's target JSON from the raw string
				Iterator<String> iter = target_json.keys();
				while(iter.hasNext()){
					String s = iter.next();
					Object value_raw = target_json.get(s);
					if(value_raw instanceof JSONObject){
						JSONObject value_json = (JSONObject) value_raw;
						if(value_json.has("android@normal")){
							String url = value_json.getString("android@normal");
							Long updated = value_json.getLong("android@normal_updated");
							CMSImageData toAdd = new CMSImageData(url, updated);
							toReturn.add(toAdd);
						}
					}
				}	
			}
		} catch (JSONException e){
		}
		return toReturn;
	}
	
	/*
	 * Splash Screen (primary) image
	 */
	private static ArrayList<CMSImageData> get_r_12(JSONObject data){
		// Needs no try block because only opt methods are used. When splash_primary_image is an
		// object, two entries are always added, portrait then landscape; missing keys become an
		// empty string and 0, so an object holding only android@normal a.png with stamp 5 gives
		// (a.png, 5) and (empty, 0).
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		JSONObject imageset = data.optJSONObject("splash_primary_image");
		if(imageset != null){
			String portrait = imageset.optString("android@normal");
			Long portrait_updated = imageset.optLong("android@normal_updated");
			CMSImageData p_dat = new CMSImageData(portrait, portrait_updated);
			toReturn.add(p_dat);
			String landscape = imageset.optString("android@landscape");
			Long landscape_updated = imageset.optLong("android@landscape_updated");
			CMSImageData l_dat = new CMSImageData(landscape, landscape_updated);
			toReturn.add(l_dat);
		}
		return toReturn;
	}
	
	/*
	 * Secondary Splash Screen (primary) image
	 */
	private static ArrayList<CMSImageData> get_r_13(JSONObject data){
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		// Same shape as get_r_12, read from splash_secondary_image.
		JSONObject imageset = data.optJSONObject("splash_secondary_image");
		if(imageset != null){
			String portrait = imageset.optString("android@normal");
			Long portrait_updated = imageset.optLong("android@normal_updated");
			CMSImageData p_dat = new CMSImageData(portrait, portrait_updated);
			toReturn.add(p_dat);
			String landscape = imageset.optString("android@landscape");
			Long landscape_updated = imageset.optLong("android@landscape_updated");
			CMSImageData l_dat = new CMSImageData(landscape, landscape_updated);
			toReturn.add(l_dat);
		}
		return toReturn;
	}
	
	/*
	 * Main Screen Background image
	 */
	private static ArrayList<CMSImageData> get_r_14(JSONObject data){
		ArrayList<CMSImageData> toReturn = new ArrayList<CMSImageData>();
		// Same shape as get_r_12, read from main_background_image; an absent or non-object value
		// gives an empty list.
		JSONObject imageset = data.optJSONObject("main_background_image");
		if(imageset != null){
			String portrait = imageset.optString("android@normal");
			Long portrait_updated = imageset.optLong("android@normal_updated");
			CMSImageData p_dat = new CMSImageData(portrait, portrait_updated);
			toReturn.add(p_dat);
			String landscape = imageset.optString("android@landscape");
			Long landscape_updated = imageset.optLong("android@landscape_updated");
			CMSImageData l_dat = new CMSImageData(landscape, landscape_updated);
			toReturn.add(l_dat);
		}
		return toReturn;
	}
	
	/*
	 * Gets all CMS images
	 */
	public static ArrayList<JSONObject> get_all_images(JSONObject data){
		// Readers run in the order 1 to 14 and their results are concatenated without removing
		// duplicates, so the output order follows this sequence; a failure inside one reader only
		// shortens that reader's part.
		ArrayList<CMSImageData> data_list = new ArrayList<CMSImageData>();
		ArrayList<CMSImageData> r_1 = get_r_1(data);
		data_list.addAll(r_1);
		ArrayList<CMSImageData> r_2 = get_r_2(data);
		data_list.addAll(r_2);
		ArrayList<CMSImageData> r_3 = get_r_3(data);
		data_list.addAll(r_3);
		ArrayList<CMSImageData> r_4 = get_r_4(data);
		data_list.addAll(r_4);
		ArrayList<CMSImageData> r_5 = get_r_5(data);
		data_list.addAll(r_5);
		ArrayList<CMSImageData> r_6 = get_r_6(data);
		data_list.addAll(r_6);
		ArrayList<CMSImageData> r_7 = get_r_7(data);
		data_list.addAll(r_7);
		ArrayList<CMSImageData> r_8 = get_r_8(data);
		data_list.addAll(r_8);
		ArrayList<CMSImageData> r_9 = get_r_9(data);
		data_list.addAll(r_9);
		ArrayList<CMSImageData> r_10 = get_r_10(data);
		data_list.addAll(r_10);
		ArrayList<CMSImageData> r_11 = get_r_11(data);
		data_list.addAll(r_11);
		ArrayList<CMSImageData> r_12 = get_r_12(data);
		data_list.addAll(r_12);
		ArrayList<CMSImageData> r_13 = get_r_13(data);
		data_list.addAll(r_13);
		ArrayList<CMSImageData> r_14 = get_r_14(data);
		data_list.addAll(r_14);
		ArrayList<JSONObject> toReturn = new ArrayList<JSONObject>();
		// Each entry becomes an object with src and updated; null results of toJSON are skipped.
		for(CMSImageData i : data_list){
			JSONObject i_obj = i.toJSON();
			if(i_obj != null) toReturn.add(i_obj);
		}
		return toReturn;
	}
	
	/*
	 * Class to model CMS images
	 */
	public static class CMSImageData {
		/**
		 * Public mutable fields with no checks; src may be empty and updated is whatever the
		 * source JSON held.
		 */
		public String src;
		public long updated;
		
		public CMSImageData(String src, long updated){
			this.src = src;
			this.updated = updated;
		}
		
		public JSONObject toJSON(){
			// toReturn is assigned before the puts, so a put that throws leaves a partly filled
			// object rather than null.
			JSONObject toReturn = null;
			try {
				toReturn = new JSONObject();
				toReturn.put("src", src);
				toReturn.put("updated", updated);
			} catch (JSONException e) {
			}
			return toReturn;
		}
	}
}
