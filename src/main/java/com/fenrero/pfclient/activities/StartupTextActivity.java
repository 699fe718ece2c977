/*
 * Shows a configurable first-use text with one or two buttons before the main screen, or skips
 * straight to the main screen. The text, the button style and the display limit come from
 * ClientInfoObject. The number of accepted runs is kept under "key_run_count" through
 * SettingsManager. Accepting increments that count and opens MainScreenActivity with the incoming
 * extras, while the negative button only finishes. Start and stop also record a "Startup Timing"
 * analytics event.
 */
package com.fenrero.pfclient.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

import java.util.Calendar;

public class StartupTextActivity extends Activity {

	/**
	 * Count of earlier accepted runs read from "key_run_count"; positive() reads it again before
	 * incrementing.
	 */
	private int totalOccurrences;
	private long startTime;
	private long endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		totalOccurrences = SettingsManager.getInt(this, "key_run_count", 0);
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(this);

		String firstUseText = cio.app_first_use_text;
		int startupTextOccurrences = cio.app_first_use_occurrence.intValue();

		// The text is skipped when it is empty, when the limit is negative, or when a positive
		// limit has been reached; a limit of 0 shows it on every launch. With a limit of 2, run
		// counts 0 and 1 show the text and counts of 2 or more skip it.
		if (firstUseText.length() == 0 || startupTextOccurrences < 0 || (startupTextOccurrences != 0 && totalOccurrences >= startupTextOccurrences)) {
			positive();
		}
		else {
			setContentView(R.layout.activity_startup_text);
			LinearLayout parentLayout = (LinearLayout) this.findViewById(R.id.startup_layout);
			TextView startupTextView = new TextView(this);
			
			startupTextView.setText(firstUseText);

			startupTextView.setPadding(30, 15, 30, 0);

			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The weight lets the scroll area claim
			// spare space in the parent, which the unweighted buttons do not.
			LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, -1);
			scrollParams.weight = 3;

			ScrollView scrollParent = new ScrollView(this);
			scrollParent.setLayoutParams(scrollParams);
			scrollParent.addView(startupTextView);

			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(-1, -2);

			Button btnPositive = new Button(this);
			Button btnNegative = null;
			
			String firstUseStyle = cio.app_first_use_style;
			
			// The style picks the button labels, and only "agree_or_close" adds a negative button.
			// An unrecognised style leaves the positive button without a label.
			if (firstUseStyle.equals("one_button_ok")) {
				String okString = getApplicationContext().getResources().getString(R.string.stock_okay);
				btnPositive.setText(okString);
			}
			else if (firstUseStyle.equals("one_button_understand")) {
				String undString = getApplicationContext().getResources().getString(R.string.startuptext_btn_understand);
				btnPositive.setText(undString);
			}
			else if (firstUseStyle.equals("agree_or_close")) {
				String agrString = getApplicationContext().getResources().getString(R.string.startuptext_btn_agree);
				btnPositive.setText(agrString);
				btnNegative = new Button(this);
				String closeString = getApplicationContext().getResources().getString(R.string.stock_close);
				btnNegative.setText(closeString);
			}
			
			btnPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positive();
				}
			});
			btnPositive.setLayoutParams(btnParams);
			
			if (btnNegative != null) {
				btnNegative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negative();
					}
				});
				btnNegative.setLayoutParams(btnParams);
			}

			parentLayout.addView(scrollParent);
			parentLayout.addView(btnPositive);
			if (btnNegative != null) {
				parentLayout.addView(btnNegative);
			}
		}
	}

	public void showText() {
	}

	/**
	 * Each acceptance, including the automatic skip from onCreate, raises the persisted count, for
	 * example from 1 to 2. The launch extras are passed on to MainScreenActivity.
	 */
	public void positive() {
		totalOccurrences = SettingsManager.getInt(this, "key_run_count", 0);
		totalOccurrences++;
		Intent curIntent = getIntent();
		Bundle curBundle = curIntent.getExtras();
		
		// Written back before leaving so the next launch compares against the new count.
		SettingsManager.setInt(this, "key_run_count", totalOccurrences);
		
		Intent startupTextIntent = new Intent(StartupTextActivity.this, MainScreenActivity.class);
		
		if (curBundle != null) {
			startupTextIntent.putExtras(curBundle);
		}
		
		startActivity(startupTextIntent);
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Start of the visible time reported from onStop.
		startTime = Calendar.getInstance().getTimeInMillis();
		
		String gID = getResources().getString(R.string.ga_trackingId);
		if (gID.length() != 0) {
			// The tracking id is set on the tracker before activity tracking starts.
			EasyTracker.getInstance(this).set("ga_trackingId", gID);
			EasyTracker.getInstance(this).activityStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		String gID = getResources().getString(R.string.ga_trackingId);
		if (gID.length() != 0) {
			EasyTracker.getInstance(this).activityStop(this);
		}
		
		endTime = Calendar.getInstance().getTimeInMillis() - startTime;

		// Milliseconds this screen was started, sent whether or not a tracking id is set.
		EasyTracker.getInstance(this).send(
				MapBuilder.createTiming("Startup Timing", endTime, "StartupTextActivity", null).build());
	}

	/**
	 * Closes without changing the run count or opening the main screen, so the same check applies
	 * on the next launch.
	 */
	public void negative() {
		finish();
	}

}
