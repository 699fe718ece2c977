/*
 * Shows one image, loaded in the background, in a touch-enabled SwissImageView. onCreate reads the
 * URL and timestamp from the arguments. onCreateView builds the view and starts an
 * ImageListAsyncTask. That task shows a modal progress dialog, opens an input stream through
 * ImageManager off the UI thread and hands the stream to the view when it finishes. onDestroyView
 * cancels the task and dismisses its dialog, so neither outlives the view.
 */
package com.fenrero.pfclient.module.postcard.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.view.SwissImageView;
import com.fenrero.pfclient.module.test.data.imp.ImageManager;
import com.fenrero.pfclient.module.test.data.imp.PFile;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;

public class ImageListImageFragment extends BaseFragment
{
    protected SwissImageView content;
    protected String image_url;
    protected long timestamp;
    private PFile cur_image;
    /**
     * Kept so onDestroyView can reach the running load; the task holds the activity and the view
     * until it ends.
     */
    private ImageListAsyncTask task;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle curArguments = getArguments();
        if(curArguments != null)
        {
            image_url = curArguments.getString("image_url");
            timestamp = curArguments.getLong("timestamp");
            // The local file name is the last path segment of the URL; for example, a URL ending
            // in /img/card.jpg gives card.jpg.
            cur_image = new PFile(FilenameUtils.getName(image_url));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_image_list_image, null);
        content = new SwissImageView(getActivity(), 0, 0, 2);
        content.setDrawModes(0, 0);
        content.enableTouch();

        // The load starts whenever the view is created, including recreation from saved state.
        if (image_url != null && !image_url.isEmpty())
        {
            // A new task is started on every view creation, and it replaces any earlier reference
            // in the field.
            task = new ImageListAsyncTask(getActivity(), image_url, timestamp, content);
            task.execute();
        }
        layout.addView(content);
        return layout;
    }

    @Override
    public void onDestroyView()
    {
        if (task != null)
        {
            // cancel(false) does not interrupt a stream that is already opening, but AsyncTask
            // then calls onCancelled instead of onPostExecute, so the view is not updated.
            task.cancel(false);
            // The dialog is dismissed here because onPostExecute, which normally dismisses it,
            // does not run after cancel.
            if (task.pd != null && task.pd.isShowing())
            {
                task.pd.dismiss();
            }
            task = null;
        }
        super.onDestroyView();
    }

    /**
     * The URL varargs parameter and the Long result are unused; inputs come in through the
     * constructor and the outcome is left in the stream field.
     */
    public static class ImageListAsyncTask extends AsyncTask<URL, Integer, Long>
    {
        private Context context;
        private String source;
        private long updated;
        private SwissImageView destination;
        private InputStream stream;
        private ProgressDialog pd;

        public ImageListAsyncTask(Context context, String source, long updated, SwissImageView destination)
        {
            this.context = context;
            this.source = source;
            this.updated = updated;
            this.destination = destination;
        }

        /**
         * Show a progress dialog while we perform the load in the background (that can be potentially slow,
         * so it's way nicer to show something like this).
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            PLog.t("ImageListAsyncTask::onPreExecute");
            pd = new ProgressDialog(context);
            pd.setMessage("Loading...");
            // Not cancelable, so the dialog stays up until onPostExecute or onDestroyView
            // dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Long doInBackground(URL... params)
        {
            // Open the input stream in the background
            try {
                // On IOException, stream stays null; the log line after the try runs either way.
                stream = ImageManager.getImageInputStream(context, source);
            } catch (IOException e) {
                PLog.t("IOException : " + e.toString());
            }
            PLog.t("Got stream");

            return null;
        }
        @Override
        protected void onPostExecute(Long result)
        {
            super.onPostExecute(result);
            PLog.t("ImageListImageFragment::onPostExecute");
            // Runs on the UI thread, so the view may be updated here; a null stream leaves the
            // view as it was.
            if(stream != null){
                destination.setInputStream(stream);
            }

            // Dismissed whether or not a stream was obtained.
            pd.dismiss();
        }
    }

}
