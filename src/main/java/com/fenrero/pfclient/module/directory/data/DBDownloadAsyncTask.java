package com.fenrero.pfclient.module.directory.data;

import android.content.Context;
import android.os.AsyncTask;

import com.fenrero.pfclient.module.politician2.data.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.FileUtils;

/**
 * Downloads the gzip-compressed database from location, ignoring the URL params. It then unpacks
 * the file into the stored DB location. The result is the stored DB's size, or null on failure.
 */
public class DBDownloadAsyncTask extends AsyncTask<URL, Integer, Long> {
    private static final String USER_AGENT = "PF DB Fetch";
    private static final String DB_INFO_KEY_URL = "url";
    private Context appContext;

    private String location;
    private String result;

    public DBDownloadAsyncTask(Context appContext, String location){
        this.appContext = appContext;
        this.location = location;
    }
    @Override
    protected Long doInBackground(URL... params) {
        // Every failure gives the null result.
        try{
            downloadToTemp(location);
            return FileManager.getStoredDBLocation(appContext).length();
        }catch(Exception e){
        }
        return null;
    }

    private void downloadToTemp(String url) throws MalformedURLException, IOException {
        URL db_loc = new URL(url);
        HttpURLConnection get_db_con = (HttpURLConnection)db_loc.openConnection();
        // The whole download lands in a temp file first, so the stored database is only rewritten
        // once the download has finished.
        File db_temp = FileManager.getTempDBLocation(appContext);
        InputStream db_is = get_db_con.getInputStream();
        FileUtils.copyInputStreamToFile(db_is, db_temp);

        File db_stored = FileManager.getStoredDBLocation(appContext);

        //the downloaded file is gzip-compressed; unpack it into the stored DB location
        InputStream compressed_stream = new FileInputStream(db_temp);
        File db_unpacked = File.createTempFile("db", null, db_temp.getParentFile());
        try {
            GZIPInputStream gzip = new GZIPInputStream(compressed_stream);
            FileUtils.copyInputStreamToFile(gzip, db_unpacked);
        } catch (IOException e) {
            db_unpacked.delete();
            throw e;
        } finally {
            compressed_stream.close();
        }
        if (!db_unpacked.renameTo(db_stored)) {
            FileUtils.copyFile(db_unpacked, db_stored);
            db_unpacked.delete();
        }
        // The temp file is removed only on success; an exception before this line leaves it
        // behind.
        db_temp.delete();
    }

}
