/*
 * Keeps the locally stored directory database current, either from a copy bundled in the app's
 * assets or from a gzip download, and records the installed version under the
 * "key_directory_version" setting. DBUpdateAsyncTask drives it. In the background it fetches the
 * remote version info through downloadDBInfo, which sends an HMAC-signed GET. It then compares
 * that version with the stored and bundled versions and calls directoryFromRemote or
 * directoryFromAssets. Both install paths write a ".part" file beside the stored database and
 * rename it into place.
 */
package com.fenrero.pfclient.module.directory.exec;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.directory.data.VersionObject;
import com.fenrero.pfclient.module.politician2.data.CMSPaths;
import com.fenrero.pfclient.module.politician2.data.FileManager;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.util.HMACAuthUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SignatureException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryManager {
	/**
	 * Sent only on the version-info request in downloadDBInfo, not on the database download.
	 */
	private final static String USER_AGENT = "PF Dir Version Fetch";
	
	/**
	 * Strips the trailing ".gz" from dir_filename, copies that asset over the stored database
	 * unchanged, and records dir_version as current. If the name contains no ".gz", nothing
	 * happens. For an example name "dir.db.gz", the lazy group captures "dir.db", and that asset
	 * is copied without decompression.
	 */
	public static void directoryFromAssets(Context context) {
		try {
			AssetManager aM = context.getAssets();
			
			String possibleFilename = context.getResources().getString(R.string.dir_filename);
			
			Pattern p = Pattern.compile("(.+?)\\.gz");
			Matcher m = p.matcher(possibleFilename);
			if(m.find()) {
				String dbFilename = m.group(1);
				File db_stored = FileManager.getStoredDBLocation(context);		
				// Copying to a ".part" sibling and then renaming means the stored path only
				// receives a fully copied file; a failed rename raises IOException.
				File db_part = new File(db_stored.getPath() + ".part");
				InputStream compressed_stream = aM.open(dbFilename);
				FileUtils.copyInputStreamToFile(compressed_stream, db_part);
				if(!db_part.renameTo(db_stored)) {
					throw new IOException("Could not replace stored directory");
				}
				
				// Since we have the file from assets, we should set that as the current version
				int assetVersion = Integer.parseInt(context.getResources().getString(R.string.dir_version));
				SettingsManager.setInt(context, "key_directory_version", assetVersion);
			}
		} catch (IOException e) {
			// IO failures are only logged, and the version setting stays untouched because it is
			// written after the rename.
			PLog.t("Exception as e : "+e);
		}
	}

	
	/**
	 * Downloads the body at location into the temp DB file, gunzips it into a ".part" file next to
	 * the stored DB, then renames it into place. Any exception propagates before the temp file is
	 * deleted.
	 */
	private static void directoryFromRemote(Context context, String location) throws MalformedURLException, IOException {
		URL db_loc = new URL(location);
		HttpURLConnection get_db_con = (HttpURLConnection) db_loc.openConnection();
		
		File db_temp = FileManager.getTempDBLocation(context);
		InputStream db_is = get_db_con.getInputStream();
		FileUtils.copyInputStreamToFile(db_is, db_temp);
		
		File db_stored = FileManager.getStoredDBLocation(context);		
		InputStream compressed_stream = new FileInputStream(db_temp);
		GZIPInputStream gzip = new GZIPInputStream(compressed_stream); // Decompress GZip
		File db_part = new File(db_stored.getPath() + ".part");
		FileUtils.copyInputStreamToFile(gzip, db_part);
		if(!db_part.renameTo(db_stored)) {
			throw new IOException("Could not replace stored directory");
		}
		
		db_temp.delete();
	}
	
	/**
	 * Fetches version info for the client's directory_db_id. It returns null for any status other
	 * than 200 and for signature or JSON failures, which are swallowed; IO errors propagate to the
	 * caller.
	 */
	private static VersionObject downloadDBInfo(Context context) throws MalformedURLException, IOException {
		VersionObject toReturn = null;
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(context);
		String db_id = cio.directory_db_id;		
		
		String url = CMSPaths.getDirectoryDBInfo_URL(context, db_id);
		
		String apikey = context.getResources().getString(R.string.hmac_key);
		String apisecret = context.getResources().getString(R.string.hmac_secret);

		URL obj = new URL(url);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		con.setRequestMethod("GET");

		// The signature covers URL.getFile(), the path plus query string, keyed with hmac_secret,
		// while the key itself is sent in App-Authorization.
		String toencode = obj.getFile();
		try {
			String authed = HMACAuthUtil.calculateRFC2104HMAC(toencode, apisecret);

			con.setRequestProperty("User-Agent", USER_AGENT);
			con.setRequestProperty("App-Signature", authed);
			con.setRequestProperty("App-Authorization", apikey);

			int responseCode = con.getResponseCode();

			if(responseCode == 200) {
				 InputStream is = con.getInputStream();
				StringWriter writer = new StringWriter();
				String encoding = null;
				// A null encoding makes IOUtils use the platform default charset.
				IOUtils.copy(is, writer, encoding);
				is.close();
				String content = writer.toString();
				JSONObject dirInfo = new JSONObject(content);
				toReturn = new VersionObject(dirInfo);
			}
		
		} catch (SignatureException | JSONException e) {
		} finally {
			con.disconnect();
		}
		
		return toReturn;
	}
	
	public static class DBUpdateAsyncTask extends AsyncTask<java.net.URL, Integer, Long> {
		public Context context = null;
		
		public DBUpdateAsyncTask(Context context) {
			this.context = context;
		}
		
	    /**
	     * Does nothing unless version info came back. It then installs the remote DB only when its
	     * version beats both the stored and bundled versions; otherwise it falls back to the
	     * assets when they are newer than what is stored.
	     */
	    protected Long doInBackground(URL... params) {
        	try {
				VersionObject vObj = DirectoryManager.downloadDBInfo(context);
				if(vObj != null) {
					int stored_version = SettingsManager.getInt(context, "key_directory_version", -1);
					
					String str_assets_version = context.getResources().getString(R.string.dir_version);
					int assets_version = -1;
					if(str_assets_version!=null && !str_assets_version.isEmpty()) {
						assets_version = Integer.parseInt(str_assets_version);
					}
					
					// Example: stored unset (-1), assets 5, remote 7 gives best 5, and 7 > 5
					// installs remote and stores 7. With remote 5 instead, the remote is not
					// newer, but 5 > -1 copies assets. Stored 6, assets 5, remote 3 does nothing.
					int best_version;
					if(assets_version > stored_version) {
						best_version = assets_version;
					} else {
						best_version = stored_version;
					}
					
					if(vObj.version > best_version) {
						DirectoryManager.directoryFromRemote(context, vObj.url);
						// The new version is saved only after directoryFromRemote returns without
						// throwing.
						SettingsManager.setInt(context, "key_directory_version", vObj.version);
					} else if(assets_version > stored_version) {
						DirectoryManager.directoryFromAssets(context);
					}
				}
        	} catch(Exception e) {
        		// Every failure, including parse errors, is only logged, and the task's result is
        		// always null.
        		PLog.t("Exception as e : "+e);
        	}
        	
	        return null;
	    }
	
	}
}
