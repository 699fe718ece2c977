/*
 * Shows a primary splash while startup work runs, then an optional secondary splash, and finally
 * hands off to StartupTextActivity. Two flags gate the hand-off. shownPrimary is set when timer1
 * fires after PRIMARY_SPLASH_DISPLAY_LENGTH ms, and startupReady is set by the StartupManager
 * callback onStartupFinished. Both paths call showSecondarySplash, and only a call made once both
 * flags are set gets past claimSecondary. The secondary image stays for
 * SECONDARY_SPLASH_DISPLAY_LENGTH ms through timer2 before showStartupText launches the next
 * screen.
 */
package com.fenrero.pfclient.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.StartupManager;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.ui.view.FullScreenImageView;
import com.fenrero.pfclient.module.politician2.ui.view.ImagesetView;
import com.fenrero.pfclient.module.pushnotification.PushNotification;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.ImagesetObject;
import com.fenrero.pfclient.module.test.data.imp.PFile;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;

public class SplashScreenActivity extends Activity implements StartupManager.Startupable {

	/**
	 * Delay in milliseconds before timer1 marks the primary splash as shown.
	 */
	private static int PRIMARY_SPLASH_DISPLAY_LENGTH = 5000;
	/**
	 * Delay in milliseconds that a secondary splash stays up before timer2 moves on.
	 */
	private static int SECONDARY_SPLASH_DISPLAY_LENGTH = 5000;
	private ProgressBar bar;
	private Timer timer1;
	private Timer timer2;
	private TextView progressText;

	private long startTime;
	private TimerTask timerTask2;
	private long endTime;
	/**
	 * Set once startup work reports completion; checked with shownPrimary in claimSecondary and
	 * showStartupText.
	 */
	private boolean startupReady;
	private boolean shownSecondary;
	/**
	 * Set on timer1's thread when the primary delay has passed.
	 */
	private boolean shownPrimary;
	/**
	 * Volatile because onDestroy writes it on the UI thread, while claimSecondary can read it from
	 * a timer thread.
	 */
	private volatile boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_json);
		
		Crashlytics.start(this);

		bar = (ProgressBar) this.findViewById(R.id.progressBar1);
		
		String dataString = getApplicationContext().getResources().getString(R.string.progress_message_data_fetch);
		progressText = (TextView) this.findViewById(R.id.progress_text);
		progressText.setText(dataString);
		
		shownPrimary = false;
		shownSecondary = false;
		startupReady = false;
		
		// ClientInfoObject supplies the configured splash images; when the primary image set has
		// no values, the bundled primary_slash drawable is shown instead.
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(this);
		
		ImagesetObject iObj = cio.splash_primary_image;
		if (iObj != null && iObj.hasValues()) {
			ImagesetView isv = (ImagesetView) this.findViewById(R.id.core_splash_imagesetview);
			isv.setImageset(iObj);
			isv.setVisibility(View.VISIBLE);
		}
		else {
			FullScreenImageView fsv = (FullScreenImageView) this.findViewById(R.id.core_splash_fullscreenimageview);
			PFile pfile = new PFile(R.drawable.primary_slash);
			fsv.setPFile(pfile);
			fsv.setVisibility(View.VISIBLE);
		}
		
		timer1 = new Timer();
		TimerTask timerTask1 = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread. shownPrimary is set before showSecondarySplash so that
				// claimSecondary sees it.
				bar.setProgress(0);
				shownPrimary = true;
				showSecondarySplash();
				this.cancel();
			}
		};
		// Fires only once: the task cancels itself on its first run, so the 1 ms period never
		// repeats it.
		timer1.scheduleAtFixedRate(timerTask1, PRIMARY_SPLASH_DISPLAY_LENGTH, 1);
		
		// Any exception from starting the StartupManager is ignored, and PushNotification.init
		// still runs.
		try {
			new StartupManager(this).startup(getApplicationContext());
		} catch (Exception e) {

		}

		PushNotification.init(getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.json, menu);
		return true;
	}

	/**
	 * Called from timer1's thread and from onStartupFinished. claimSecondary lets at most one call
	 * proceed, so the secondary stage runs at most once. The UI changes are posted to the UI
	 * thread.
	 */
	public void showSecondarySplash() {
		if (claimSecondary()) {
			timer2 = new Timer();
			
			
			timerTask2 = new TimerTask() {
				@Override
				public void run() {
					showStartupText();
					bar.setProgress(100);
					
					this.cancel();
				}
			};
			
			// If the activity was destroyed before this posted runnable runs, timer2 is cancelled
			// before any task is scheduled and nothing is shown.
			this.runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					if (destroyed) {
						timer2.cancel();
						return;
					}
					bar.setProgress(33);
					String notifString = getApplicationContext().getResources().getString(R.string.notification_message_handling);
					progressText.setText(notifString);
					ClientInfoObject cio = ClientInfoObject.initFromJSONManager(SplashScreenActivity.this);
					ImagesetObject iObj = cio.splash_secondary_image;
					// Precedence is an image set with values first, then the
					// android_secondary_splash file name, and otherwise straight to
					// showStartupText. getName strips the path, so "img/splash2.png" becomes
					// "splash2.png".
					if (iObj != null && iObj.hasValues()) {
						ImagesetView isv = (ImagesetView) findViewById(R.id.core_splash_imagesetview);
						isv.setImageset(iObj);
						// timerTask2 runs once after SECONDARY_SPLASH_DISPLAY_LENGTH ms, then
						// cancels itself; it calls showStartupText from the timer thread.
						timer2.scheduleAtFixedRate(timerTask2, SECONDARY_SPLASH_DISPLAY_LENGTH, 1);
						bar.setProgress(66);
						
					}
					else if (cio.android_secondary_splash != null && !cio.android_secondary_splash.isEmpty()) {
						String secondary_name = cio.android_secondary_splash;
						PFile pfile = new PFile(FilenameUtils.getName(secondary_name));
						final FullScreenImageView fsi = (FullScreenImageView) findViewById(R.id.core_splash_fullscreenimageview);
						fsi.setPFile(pfile);
						timer2.scheduleAtFixedRate(timerTask2, SECONDARY_SPLASH_DISPLAY_LENGTH, 1);
						bar.setProgress(66);
					}
					else {
						showStartupText();
					}
				}
			});
			
		}
	}

	/**
	 * Synchronized check-and-set. Both flags must be set, the stage must not be claimed yet, and
	 * the activity must not be destroyed. The first caller to pass sets shownSecondary and gets
	 * true; any later caller gets false.
	 */
	private synchronized boolean claimSecondary() {
		if (!shownPrimary || !startupReady || shownSecondary || destroyed) {
			return false;
		}
		shownSecondary = true;
		return true;
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Cancelling both timers discards any tasks not yet run, so none of them touches the
		// destroyed activity.
		timer1.cancel();
		if (timer2 != null) {
			timer2.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onStartupFinished() {

		PLog.log("SplashScreenActivity", "Startup finished");
		startupReady = true;
		showSecondarySplash();
	}

	/**
	 * Does nothing until both the primary delay has passed and startup is ready. It then launches
	 * StartupTextActivity with any extras from the launching intent, and finishes this activity.
	 */
	public void showStartupText() {
		if (shownPrimary && startupReady) {
			Intent curIntent = getIntent();
			Bundle curBundle = curIntent.getExtras();

			Intent startupTextIntent = new Intent(SplashScreenActivity.this, StartupTextActivity.class);
			
			if (curBundle != null) {
				startupTextIntent.putExtras(curBundle);
			}
			
			startActivity(startupTextIntent);
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStop sends the time from here to the stop, in milliseconds, as a "Startup Timing"
		// event.
		startTime = Calendar.getInstance().getTimeInMillis();

		String gID = getResources().getString(R.string.ga_trackingId);
		if (gID.length() != 0)
			EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		String gID = getResources().getString(R.string.ga_trackingId);
		if (gID.length() != 0)
			EasyTracker.getInstance(this).activityStop(this);

		// endTime holds a duration: a start at 1000 ms and a stop at 6500 ms gives 5500.
		endTime = Calendar.getInstance().getTimeInMillis() - startTime;

		// Sent even when ga_trackingId is empty, unlike the activityStart and activityStop calls.
		EasyTracker.getInstance(this).send(
				MapBuilder.createTiming("Startup Timing", endTime, "SplashScreenActivity", null).build());
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	  String app_id = this.getResources().getString(R.string.facebook_app_id);
	  // Facebook app event activation happens only when facebook_app_id is set; onPause mirrors it
	  // with deactivation.
	  if (app_id != null && !app_id.isEmpty() )
		  AppEventsLogger.activateApp(this);
	}
	@Override
	protected void onPause() {
	  super.onPause();
	  String app_id = this.getResources().getString(R.string.facebook_app_id);
	  if (app_id != null && !app_id.isEmpty() )
		  AppEventsLogger.deactivateApp(this);
	}
}
