package com.fenrero.pfclient.module.test.data.imp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SecretWordObject extends JSONBackedObject {
	public Number contest_id = null;
	public String explanation = null;
	/**
	 * Maps a "dd/MM/yyyy" date key to the word for that day.
	 */
	public JSONObject words = null;
	
	public SecretWordObject(JSONObject jObj) {
		super.loadValues(jObj);
	}
	
	/**
	 * Get the secret word that is for the given date
	 * 
	 * @return The secret word if one could be found, else null
	 */
	public String getWordForDate(Date date) {
		String toReturn = null;
		
		// Uses the default time zone and locale, so the key follows the device's calendar day;
		// days and months are zero-padded to two digits and the year has four.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String key = sdf.format(date);
		
		if (key != null && !key.isEmpty()) {
			if (words.has(key)) {
				toReturn = words.optString(key, null);
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Create and display the dialog for a word, setting up the dialog to:<br>
	 * -Display an ok button which, when clicked, will dismiss the dialog, specifying the given doClick function
	 * as its actionable behavior
	 * 
	 * @param activity The activity which will house the dialog
	 * @param swo The secret word object to have its properties displayed in the dialog
	 * @param doClick The click action to apply to the ok button
	 */
	public static void showDialogForWord(Activity activity, SecretWordObject swo, DialogInterface.OnClickListener doClick) {
		// With no activity nothing is built or shown.
		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			LayoutInflater infl = activity.getLayoutInflater();
			
			/* *** WORD SETUP *** */
			LinearLayout cstmDialog = (LinearLayout) infl.inflate(R.layout.dialog_secret_word, null);
			TextView secretText = (TextView) cstmDialog.findViewById(R.id.dialog_secret_word_word);
			// Null when the words object has no entry for the current day.
			String todayWord = swo.getWordForDate(new Date());
			secretText.setText(todayWord);
			
			/* *** EXPLANATION SETUP *** */
			TextView explanationText = (TextView) cstmDialog.findViewById(R.id.dialog_secret_word_explanation);
			// When there is no explanation, the view keeps the text set by the layout.
			if (swo.explanation != null && !swo.explanation.isEmpty()) {
				explanationText.setText(swo.explanation);
			}
			
			/* *** SECRET WORD SKIP FUNCTIONALITY SETUP *** */
			TextView notifyCheck = (TextView) cstmDialog.findViewById(R.id.dialog_secret_word_ignore_check);
			String notifyText = activity.getApplicationContext().getString(R.string.dialog_secret_word_skip_prompt);
			notifyCheck.setText(notifyText);
			
			//XXX Set the initial state of the skip check
			//Ensure it is of the correct value
			
			if ( SettingsManager.isSecretWordDaySkip(activity.getApplicationContext()) ) {
				//XXX We look like a square with a check right now
				//We are filled in, so we know the user wants the dialog to be hidden for the whole day
				notifyCheck.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_on_background, 0, 0, 0);
			}
			else {
				//XXX Otherwise, we are a blank set of square edges
				notifyCheck.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
			}
			
			// Padding in pixels between the checkbox drawable and the prompt text.
			notifyCheck.setCompoundDrawablePadding(10);
			
			// Each click reads the stored setting again and flips it, so the drawable always
			// follows the saved day-skip value rather than the view's own state.
			notifyCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if ( SettingsManager.isSecretWordDaySkip(v.getContext()) ) {
						//XXX Currently checked... so we need to be unchecked now
						SettingsManager.clearSecretWordDaySkip(v.getContext());
						//XXX Edit that sweet square
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_off_background, 0, 0, 0);
					}
					else {
						//XXX Otherwise, we are a blank set of square edges
						SettingsManager.setSecretWordDaySkip(v.getContext());
						//XXX Edit that sweet square
						((TextView) v).setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.checkbox_on_background, 0, 0, 0);
					}
				}
			});
			
			builder.setView(cstmDialog);
			String positiveBtn = activity.getApplicationContext().getString(R.string.stock_ok);
			// doClick runs when OK is pressed, and the dialog closes after that press.
			builder.setPositiveButton(positiveBtn, doClick);
			
			builder.show();
		}
	}
	
}
