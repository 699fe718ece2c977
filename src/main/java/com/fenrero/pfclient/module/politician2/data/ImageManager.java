/*
 * Opens images for display from a downloaded copy when one exists, and otherwise from files
 * bundled in the app's assets; it also refreshes the downloaded set. UpdateAssetsAsyncTask takes
 * its image list from ClientInfoObject and downloads each entry through
 * ImageAsyncTask.downloadImageToStored into the same locale folder that getImageInputStream reads
 * first.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.PFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class ImageManager
{
	public static PFile getPFile(String filename)
	{
		return new PFile(filename);
	}

	public static InputStream getImageInputStream(Context appContext, String filename) throws IOException
	{
		InputStream toReturn = null;
		
		// First try local storage to see if it's downloaded
		File storedFolder = FileManager.getStoredLocaleFolder(appContext);
		File storedImage = new File(storedFolder, filename);
		
		// The asset fallback path is "<locale>/<filename>", mirroring the stored locale folder; a
		// missing asset throws IOException to the caller. The caller closes whichever stream is
		// returned.
		if(!storedImage.exists())
		{
			//Get data out of local asset file
			AssetManager aM = appContext.getAssets();

			String localeString = appContext.getResources().getString(R.string.config_server_locale_code);

			String filePath = localeString + "/" + filename;

			try
			{
				toReturn = aM.open(filePath);
			} catch (IOException e)
			{
				throw e;
			}
		}
		else
		{
			toReturn = new FileInputStream(storedImage);
		}
		return toReturn;

	}
	
	public static class UpdateAssetsAsyncTask extends AsyncTask<URL, Integer, Long>
	{
		private ArrayList<JSONObject> imageList;
		private Context appContext;
		
		public UpdateAssetsAsyncTask(Context appContext)
		{
			// The list is read here, on the thread that constructs the task, after
			// ClientInfoObject is initialised from JSONManager; a null list makes the task do
			// nothing.
			ClientInfoObject.initFromJSONManager(appContext);
			this.imageList = ClientInfoObject.getImagesToDownload(appContext);
			this.appContext = appContext;
		}
		
		@Override
		protected Long doInBackground(URL... params)
		{
			if(this.imageList != null)
			{
				for(JSONObject cmsImage : this.imageList)
				{
					try
					{
						// optString gives "" and optInt gives 0 for missing keys, so an entry
						// without src is skipped by the empty check below.
						String url = cmsImage.optString("src");
						int updated = cmsImage.optInt("updated");
						
						CMSImage image = new CMSImage(url, updated);
						
						if(url != null && !url.isEmpty())
						{
							//determine if url is root based or fully qualified
							if(!url.startsWith("http://") && !url.startsWith("https://"))
							{
								url = CMSPaths.getMedia_URL(this.appContext, url);
							}
							
							// Images are fetched one after another. A failure of one is caught so
							// the rest still download, and each success records its timestamp
							// inside downloadImageToStored.
							ImageAsyncTask.downloadImageToStored(this.appContext, image);
						}
					}
					catch(Exception e)
					{
						
					}
				}
			}
			return null;
		}
	}
}
