/*
 * Builds CMS server URLs by reading the protocol, server name and other values from string
 * resources and passing them, positionally, into a format string that is also held in resources.
 * Each method rereads the resources on every call. The order of the arguments given to
 * String.format must match the %s order in the matching format resource.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.content.Context;

import com.fenrero.pfclient.R;

public class CMSPaths
{
	public static String getJSON_URL(Context context)
	{
		String clientID = context.getResources().getString(R.string.client_id);
		String serverName = context.getResources().getString(R.string.cms_server_name);
		String serverProtocol = context.getResources().getString(R.string.cms_server_protocol);
		String cmsJSONFormatString = context.getResources().getString(R.string.cms_json_url_format);
		String lang = context.getResources().getString(R.string.config_server_locale_code);
		String apikey = context.getResources().getString(R.string.hmac_key);
		String appVersion = context.getResources().getString(R.string.app_version);
		
		// The timestamp of the locally held JSON goes into the request URL as the sixth format
		// argument.
		String localCMSTimestamp = String.valueOf(JSONManager.getJSONTimestamp(context));
		
		// Arguments are protocol, server, client id, app version, locale, local timestamp and
		// hmac_key. Here app version comes before locale, while the DB-info and map URLs put it
		// after, so each format string is written for its own order.
		String urlString = String.format(cmsJSONFormatString, 
				                         serverProtocol,
				                         serverName, 
				                         clientID, 
				                         appVersion, 
				                         lang, 
				                         localCMSTimestamp, 
				                         apikey);
		
		return urlString;
	}
	
	public static String getMedia_URL(Context context, String imagePath)
	{
		String serverProtocol = context.getResources().getString(R.string.cms_server_protocol);
		String serverName = context.getResources().getString(R.string.cms_server_name);
		String cmsJSONFormatString = context.getResources().getString(R.string.cms_media_url_format);
		
		String urlString = String.format(cmsJSONFormatString, serverProtocol, serverName, imagePath);
				
		return urlString;
	}
	
	public static String getDirectoryDBInfo_URL(Context context, String db_id)
	{
		String toReturn = null;
		
		String serverProtocol = context.getResources().getString(R.string.cms_server_protocol);
		String serverName = context.getResources().getString(R.string.cms_server_name);
		String clientID = context.getResources().getString(R.string.client_id);
		String infoFormatString = context.getResources().getString(R.string.cms_db_info_url_format);
		String lang = context.getResources().getString(R.string.config_server_locale_code);
		String apikey = context.getResources().getString(R.string.hmac_key);
		String appVersion = context.getResources().getString(R.string.app_version);
		
		// db_id takes the fourth slot, between client id and locale.
		toReturn = String.format(infoFormatString, serverProtocol, serverName, clientID, db_id, lang, appVersion, apikey);
		
		return toReturn;
	}
	
	public static String getMapURL(Context context, String map_id)
	{
		String toReturn = null;
				
		String mapFormatString = context.getResources().getString(R.string.cms_map_url_format);
		String serverProtocol = context.getResources().getString(R.string.cms_server_protocol);
		String serverName = context.getResources().getString(R.string.cms_server_name);
		String clientID = context.getResources().getString(R.string.client_id);
		String lang = context.getResources().getString(R.string.config_server_locale_code);
		String appVersion = context.getResources().getString(R.string.app_version);
		String apikey = context.getResources().getString(R.string.hmac_key);
		
		// Same argument order as the DB-info URL, with map_id in the fourth slot.
		toReturn = String.format(mapFormatString, serverProtocol, serverName, clientID, map_id, lang, appVersion, apikey);
		
		return toReturn;
	}
	
	
	
}
