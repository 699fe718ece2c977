package com.fenrero.pfclient.module.test.data.imp;

import android.content.Context;
import android.content.res.AssetManager;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.data.FileManager;
import com.fenrero.pfclient.util.SHAUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.FilenameUtils;

/**
 * Resolves an image key to a stream from stored files or bundled assets.
 */
public class ImageManager {
    /**
     * <p/>
     * Get imageData and return valid inputstream as needed
     * <p/>
     * Looks in the stored locale folder under the hashed name and the plain name,
     * and falls back to the bundled assets of the configured locale.
     *
     * @throws java.io.IOException
     */
	public static InputStream getImageInputStream(Context context, String key) throws IOException {
		InputStream toReturn = null;

		String src = key;

		if (key.startsWith("http://")) {
			src = FilenameUtils.getName(key);
		}

		String filename = null;
		try {
			filename = SHAUtil.convertToBase64SHA1(src);
		} catch (NoSuchAlgorithmException e) {
			// hashing unavailable; the plain lookups below still apply
		}

		// file stored under its hashed name
		if (filename != null) {
			File storedFolder = FileManager.getStoredLocaleFolder(context);
			File storedImage = new File(storedFolder, filename);
			if (storedImage.exists()) {
				toReturn = new FileInputStream(storedImage);
			}
		}

		// file stored under its plain name

		if (src != null) {
			// This lookup runs after the hashed one, so if both files exist the plain-name file is
			// returned.
			File storedFolder = FileManager.getStoredLocaleFolder(context);
			File storedImage = new File(storedFolder, src);
			if (storedImage.exists()) {
				if (toReturn != null) {
					toReturn.close();
				}
				toReturn = new FileInputStream(storedImage);
			}
		}

		// open throws IOException when the asset is missing, so this method never returns null.
		if (toReturn == null) {
			filename = FilenameUtils.getName(src);
			AssetManager aM = context.getAssets(); // get root
			String localeString = context.getResources().getString(R.string.config_server_locale_code);
			// The asset folder is named by the configured locale code.
			String filePath = localeString + "/" + filename;
			toReturn = aM.open(filePath);
		}

		return toReturn;

	}

    public void setImageData(){

    }

    public void getImageData(){

    }
}
