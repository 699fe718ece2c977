/*
 * Coordinates app startup. A JSON task runs first, and when it posts it applies the analytics
 * tracking id, optionally sends a location event, then launches the asset and database update
 * tasks side by side. Each finished task sets its flag and calls onEventFinished, which does
 * nothing until all three flags are true; then it sends the startup timing to analytics,
 * initializes geofencing and notifies the Startupable. startup must run first, because it sets the
 * context and startTime that onEventFinished reads.
 */
package com.fenrero.pfclient;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.directory.exec.DirectoryManager;
import com.fenrero.pfclient.module.politician2.data.ImageManager;
import com.fenrero.pfclient.module.politician2.data.JSONAsyncTask;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.util.geofence.GeoRegionService;
import com.fenrero.pfclient.util.location.GPSTracker;

import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

/**
 * Handles all the startup procedures for the application. Tasks such as
 * parsing JSON, updating assets and the database will be done here along with
 * logging of the startup process to Google Analytics
 *
 */
public class StartupManager
{
	/**
	 * These completion flags are only written from onPostExecute callbacks, so they change on the
	 * main thread.
	 */
	boolean jsonDone = false;
	boolean imageDone = false;
	boolean dbDone = false;

	long startTime;

	public Context context;
	public Startupable parent;

    /**
     * Subclasses put their work in run and call doFinished afterwards, which sends completion
     * through the same all-flags check in onEventFinished.
     */
    public abstract static class StartupEvent
    {
        private StartupManager parent;
        public StartupEvent(StartupManager parent)
        {
                this.parent = parent;
        }

        public StartupManager getParent()
        {
            return parent;
        }

        public abstract void run();

        public void doFinished()
        {
            getParent().onEventFinished();
        }
    }

	public interface Startupable
	{
		public void onStartupFinished();
	}

	public StartupManager(Startupable parent)
	{
		this.parent = parent;
	}

	/**
	 * Each sub-task calls this when it finishes, so whichever task ends last finds all flags true
	 * and triggers the timing, geofence setup and parent callback.
	 */
	public void onEventFinished()
	{
        if(jsonDone && imageDone && dbDone)
        {
            PLog.log("Startup", "All sub processes for startup finished");

            // Covers the JSON, asset and database work from the start of startup().
            long endTime = Calendar.getInstance().getTimeInMillis() - startTime;
            EasyTracker.getInstance(this.context).send(MapBuilder.createTiming("Startup Timing", endTime, "STARTUP_DONE", null).build());
            EasyTracker.getInstance(this.context).send(MapBuilder.createEvent("act_app_stats", "sub_app_startup_time", "Startup Time: " + endTime, null).build());

            GeoRegionService geoService = new GeoRegionService(context);
            geoService.init();

            parent.onStartupFinished();
        }
    }

	/**
	 * Handles all startup of the application. This includes loading the JSON,
     * then updating the assets and the database.
	 * @param context
	 */
	public void startup(final Context context)
	{
		this.context = context;

		// Start time and then subtract startTime later to get time for it to finish
		this.startTime = Calendar.getInstance().getTimeInMillis();

		// Everything inside this override waits for the JSON task's result, so the settings read
		// from ClientInfoObject are taken after that task finishes.
		JSONAsyncTask jat = new JSONAsyncTask(context)
		{
			@Override
			protected void onPostExecute(Long result)
			{
                super.onPostExecute(result);
                PLog.log("Startup", "Beginning JSONAsyncTask for Startup");

				ClientInfoObject cio = ClientInfoObject.initFromJSONManager(context);
				String ga_id = cio.android_google_analytics_id;
                EasyTracker.getInstance(StartupManager.this.context).set("&tid", ga_id);
                if(cio.send_location_analytic_on_startup)
                {
                    GPSTracker gps = new GPSTracker(StartupManager.this.context);
                    if(gps.canGetLocation())
                    {
                        // Locale.ENGLISH keeps the decimal point a dot whatever the device locale,
                        // giving a label such as "40.712800,-74.006000".
                        String label = String.format(Locale.ENGLISH, "%f,%f", gps.getLatitude(), gps.getLongitude());
                        EasyTracker.getInstance(StartupManager.this.context).send
                        (
                            MapBuilder.createEvent("act_app_start", "sub_start_location", label, null).build()
                        );
                    }
                    else
                    {
                        // When no location is available, no location event is sent and the user is
                        // shown the settings alert instead.
                        gps.showSettingsAlert();
                    }
                }

                // The asset and database updates start together and may finish in either order;
                // each sets only its own flag before checking.
                new ImageManager.UpdateAssetsAsyncTask(context)
				{
					@Override
					protected void onPostExecute(Long result)
					{
						super.onPostExecute(result);
                        PLog.log("Startup", "Finishing UpdateAssetsAsyncTask for Startup");

                        StartupManager.this.imageDone = true;
						StartupManager.this.onEventFinished();
					}
				}.execute(new URL[0]);

                new DirectoryManager.DBUpdateAsyncTask(context)
                {
                    @Override
                    protected void onPostExecute(Long result)
                    {
                        super.onPostExecute(result);
                        PLog.log("Startup", "Finishing DBUpdateAsyncTask for Startup");

                        StartupManager.this.dbDone = true;
                        StartupManager.this.onEventFinished();
                    }
                }.execute(new URL[0]);

                // This flag is set after both tasks are launched; their onPostExecute callbacks
                // also run on the main thread, so this check normally finds them still unfinished.
                StartupManager.this.jsonDone = true;
                StartupManager.this.onEventFinished();
			}
		};
		// The task is given no URLs here.
		jat.execute(new URL[0]);

        // This event is sent right away, without waiting for the JSON task to post.
        EasyTracker.getInstance(this.context).send(MapBuilder.createEvent("act_app_start", "sub_first_start", "", null).build());
	}
	
}
