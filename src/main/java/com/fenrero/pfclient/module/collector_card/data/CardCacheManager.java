/*
 * Keeps a card's images as files in a subfolder, named by identifier, of the app's private files
 * directory. Camera files, content URIs and in-memory bitmaps are copied in under timestamped
 * names. The bare file name is returned, and loadBitmapFromCache and rotateCacheImage take it back
 * to find the file. Every I/O failure is logged under the test tag and reported as a null return.
 */
package com.fenrero.pfclient.module.collector_card.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.util.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class CardCacheManager
{
	private Context context;
	/**
	 * Subfolder name; two managers built with the same identifier read and write the same files.
	 */
	private String identifier;
	
	public CardCacheManager (Context context, String identifier)
	{
		this.context 	 = context;
		this.identifier  = identifier;
	}
	
	/**
	 * Copies the file at the absolute path src into the cache folder under a new JPEG_ name and
	 * returns that name, or null if opening or copying fails.
	 */
	public String copyCameraResultToCache(String src)
	{
		String toReturn = null;
		
		// The name is generated once, before the copy. Its timestamp has one-second resolution, so
		// two copies in the same second get the same name and the later one replaces the earlier
		// file.
		String file_name = getFilename();
		
		try
        {
            // Check if cache folder exists
            File cacheFolder = new File (context.getFilesDir(), identifier);
            if(!cacheFolder.exists())
            {
                // mkdir creates only this one folder level, and its result is not checked.
                cacheFolder.mkdir();
            }
            
            File dest_file = new File (cacheFolder, file_name);
            File src_file  = new File (src);
            
            
            InputStream stream = new FileInputStream(src_file);
            
            FileUtils.copyInputStreamToFile(stream, dest_file);
            
            stream.close();
            
            // This is reached only after the copy and close succeed, so any exception leaves null
            // for the caller.
            toReturn = file_name;
        }
        catch (FileNotFoundException fileNotFoundException)
        {
                PLog.t("FileNotFoundException: " + fileNotFoundException);
        }
        catch (IOException ioException)
        {
                PLog.t("IOException: " + ioException);
        }
		
		return toReturn;
	}
	
	/**
	 * Writes bmp into the cache folder as a PNG under a new TN_ name and returns that name. The
	 * output file is opened before the null check, so a null bmp leaves an empty file behind and
	 * returns null.
	 */
	public String saveToLibrary(Bitmap bmp)
	{
		String toReturn = null;
		
		FileOutputStream fileOut = null;
		
		try
        {
            String file_name = getThumbName();
            
            // Check if cache folder exists
            File cacheFolder = new File (context.getFilesDir(), identifier);
            if(!cacheFolder.exists())
            {
                cacheFolder.mkdir();
            }
            
            File dest_file = new File (cacheFolder, file_name);
            
            fileOut = new FileOutputStream(dest_file);
            
            if (bmp != null)
            {
                // PNG is lossless, so Android ignores the quality value of 100.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                
                toReturn = file_name;
            }
        }
        catch (IOException ioException)
        {
            PLog.t("IOException : " + ioException);
        }
        finally
        {
            // Runs whether or not compress succeeded, so the stream is released on both paths. A
            // failure here is swallowed after the name has already been set.
            if (fileOut != null)
            {
                try
                {
                    fileOut.flush();
                    fileOut.close();
                }
                catch(IOException ioException) { } // This is just a safety net; nothing to be done in here
            }
        }
		
		return toReturn;
	}
	
	/**
	 * Treats src as a URI string, usually a content URI from a picker. Its bytes are read through
	 * the ContentResolver, copied under a new JPEG_ name, and that name is returned, or null on
	 * failure.
	 */
	public String copyFromLibrary(String src)
	{
		String toReturn = null;
		
		try
		{
			Uri uri = Uri.parse(src);
			
			// The resolver throws FileNotFoundException when the provider cannot open the URI; the
			// first catch below handles it.
			InputStream stream = context.getContentResolver().openInputStream(uri);
			
			File cacheFolder = new File (context.getFilesDir(), identifier);
            // Called without an exists check; on an existing folder mkdir just returns false.
            cacheFolder.mkdir();
			
			String dest_name = getFilename();
			
			File dest_file = new File (cacheFolder, dest_name);
			
			FileUtils.copyInputStreamToFile(stream, dest_file);
			
			stream.close();
			
			toReturn = dest_name;
		}
		catch (FileNotFoundException fileNotFoundException)
        {
                PLog.t("FileNotFoundException : " + fileNotFoundException);
        }
        catch (IOException ioException)
        {
                PLog.t("IOException : " + ioException);
        }			
		
		return toReturn;
	}
	
    /**
     * Replaces the cached file src in place with a rotated copy. It reads the image back through
     * loadBitmapFromCache, so any downscaling done there is also written into the file. A null src
     * does nothing.
     */
    public void rotateCacheImage (String src, int degrees)
    {
    	if (src != null)
    	{
    		// Load Bitmap
    		Matrix matrix = new Matrix();
        	// Positive degrees turn clockwise in Android's screen coordinates. For 90, a 640x480
        	// bitmap comes out 480x640, because createBitmap sizes the result to the rotated
        	// bounds, with filtering on.
        	matrix.postRotate(degrees);
        	
        	Bitmap srcBmp = loadBitmapFromCache(src);
        	
        	// Generate new bitmap rotated by degrees
        	Bitmap rtdBmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, true);
        	
        	File cacheFolder = new File (context.getFilesDir(), identifier);
            File src_file  = new File(cacheFolder, src);
            
            FileOutputStream fileOut = null;
            try
            {
            	fileOut = new FileOutputStream(src_file);
	            
	            // The file is always written as PNG, whatever its earlier format or its JPEG_ or
	            // TN_ prefix.
	            rtdBmp.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
            }
            catch (IOException ioException)
            {
            	PLog.t("IOException : " + ioException);
            }
            finally
            {
            	if (fileOut != null)
            	{
	            	try
	            	{
	            		fileOut.flush();
	            		fileOut.close();
	            	}
	            	catch (IOException ioException) {}
            	}
            }
    	}
    }
	
	/**
	 * Resolves src inside the cache folder and hands decoding to BitmapUtil with a size bound of
	 * 640. A null src returns null without touching the disk.
	 */
	public Bitmap loadBitmapFromCache(String src)
	{
		Bitmap toReturn = null;
		
		int max_size = 640;
		
		if (src != null)
		{
			File cacheFolder = new File (context.getFilesDir(),identifier);
	        File src_file  = new File(cacheFolder, src);
	        
	        toReturn = BitmapUtil.loadBitampFromFileScaledToBoundary(src_file.getPath(), max_size, 0);
		}
		
		return toReturn;
	}
	
	/**
	 * Local time to the second, with no file extension added; only the TN_ prefix tells thumbnails
	 * apart from JPEG_ files.
	 */
	private static String getThumbName()
    {
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String filename  = String.format("TN_%s", timestamp);

            return filename;
    }
	
	private static String getFilename()
    {
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String filename  = String.format("JPEG_%s", timestamp);

            return filename;
    }
}
