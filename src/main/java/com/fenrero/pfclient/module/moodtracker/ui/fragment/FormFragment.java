/*
 * Runs a four-step mood-entry form inside one content area: a page index from 0 to 3 picks which
 * page fragment is shown, and each page is built fresh around the same MoodDataObject, so every
 * step reads and writes one shared entry. The form button moves the index forward. On the last
 * step it stamps the entry with the current time, stores it through MoodSettings under the
 * target's identifier, then starts a new empty entry at step 0. The back key moves the index back
 * one step. When its view is created, it also paints the background from the image of the mood the
 * entry holds.
 */
package com.fenrero.pfclient.module.moodtracker.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.moodtracker.data.ImageObject;
import com.fenrero.pfclient.module.moodtracker.data.MoodDataObject;
import com.fenrero.pfclient.module.moodtracker.data.MoodObject;
import com.fenrero.pfclient.module.moodtracker.data.MoodSettings;
import com.fenrero.pfclient.module.moodtracker.data.MoodTarget;
import com.fenrero.pfclient.module.moodtracker.ui.view.BackgroundView;
import com.fenrero.pfclient.module.test.data.imp.ImageManager;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class FormFragment extends NodeFragment {
	public NodeFragment curFragment;
	public BackgroundView background;

	/**
	 * Only supplies the page count, fixed at 4, so the last step is index pages.size()-1 = 3.
	 */
	public DumbStupid pages;
	/**
	 * Current step, 0 to 3 once reset has run; the constructor's -1 is replaced by reset straight
	 * away.
	 */
	public int formIndex;
	public MoodTarget mTar;
	/**
	 * The entry being filled in; each page fragment gets this reference, so their edits land here,
	 * and it is replaced with a fresh object after each save.
	 */
	public MoodDataObject mObj;
	
	private FormMoodFragment formMood;
	private FormWhyFragment formWhy;
	private FormWhatFragment formWhat;
	private FormSummaryFragment formSummary;
	
	public Button formButton;
	
	/**
	 * Passes the form layout and its content container id to NodeFragment; reset then leaves step
	 * 0 and an empty entry.
	 */
	public FormFragment(MoodTarget tar){
		super(R.layout.fragment_form, R.id.fragment_form_content);
		pages = new DumbStupid();
		formIndex = -1;
		mTar = tar;
		reset();
	}
	
	/**
	 * Builds one page of each kind bound to the current mObj; these instances are separate from
	 * the ones getCurrentFormPage creates.
	 */
	public void setupDefaults(){
		formMood = new FormMoodFragment(mTar, mObj);
		formWhy = new FormWhyFragment(mTar, mObj);
		formWhat = new FormWhatFragment(mTar, mObj);
		formSummary = new FormSummaryFragment(mTar, mObj);
	}
	
	/**
	 * Maps the index to a page: 0 mood, 1 why, 2 what, 3 summary, anything else null. A new
	 * fragment is created on every call, so each page rebuilds its view from the shared entry.
	 */
	public NodeFragment getCurrentFormPage(){
		return 	(formIndex == 0)? new FormMoodFragment(mTar, mObj):
				(formIndex == 2)? new FormWhatFragment(mTar, mObj):
				(formIndex == 1)? new FormWhyFragment(mTar, mObj):
				(formIndex == 3)? new FormSummaryFragment(mTar, mObj) : null;
	}
	
	public static class DumbStupid{
		public int size(){
			return 4;
		}
	}
	
	/**
	 * The new entry is backed by an empty JSONObject, so it holds no mood, text or timestamp until
	 * the pages set them.
	 */
	public void reset(){
		mObj = new MoodDataObject(new JSONObject());
		formIndex = 0;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		getCurrentFormPage();
		super.onResume();
	}
	
	@Override
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		boolean toReturn;
		if((event.getAction() == KeyEvent.ACTION_DOWN) && 
				(keyCode == KeyEvent.KEYCODE_BACK)){
			if ((formIndex > 0) && // Check for index positive to avoid uninitialized state
					(formIndex < pages.size())) {
				formIndex--;
				updateButtonText();
				NodeFragment nextFragment = getCurrentFormPage();
				showNodeAsContent(nextFragment);
				toReturn = true;
			}else{
				toReturn = false;
			}
		}else{
			toReturn = false;
		}
		return toReturn;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View toReturn = super.onCreateView(inflater, container, savedInstanceState);
		background = (BackgroundView)toReturn.findViewById(R.id.fragment_form_background);
		MoodObject curMood = null;
		// Finds the mood whose name equals the entry's mood; if names repeat, the last match wins,
		// and if none match the background is left unchanged.
		for(MoodObject mood : mTar.moods){
			if(mood.name != null && mood.name.equals(mObj.mood)){
				curMood = mood;
			}
		}
		
		if(background != null && curMood != null && curMood.mood_back != null && 
				curMood.mood_back.android$at$normal != null && !curMood.mood_back.android$at$normal.isEmpty()){
			ImageObject backImage = curMood.mood_back;
			if(curMood != null && curMood.mood_back != null
					&& backImage.android$at$normal != null && !backImage.android$at$normal.isEmpty()){
				Bitmap curBackBitmap;
				InputStream backStream = null;
				try {
					// If opening the image throws IOException, the background stays as it is; the
					// finally block closes the stream whenever one was opened.
					backStream = ImageManager.getImageInputStream(getActivity(), backImage.android$at$normal);
					curBackBitmap = BitmapFactory.decodeStream(backStream);
					background.setBackground(curBackBitmap);
				} catch (IOException e){
					// Could not find file
				} finally {
					if (backStream != null) {
						try {
							backStream.close();
						} catch (IOException e) {
							// Ignore close failure
						}
					}
				}
			}
		}
		
		curFragment = getCurrentFormPage();
		formButton =  (Button)toReturn.findViewById(R.id.fragment_form_button);
		if(formButton != null){
			formButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NodeFragment nextFragment;
					// Below the last step the click advances: index 1 becomes 2 and shows the what
					// page, and 2 becomes 3, which shows the summary and turns the button into
					// save.
					if(formIndex < pages.size()-1){
						formIndex++;
						nextFragment = getCurrentFormPage();
						showNodeAsContent(nextFragment);
						updateButtonText();
					}else if(formIndex == pages.size()-1){
						// On the last step the entry gets the time in milliseconds and is added to
						// the stored entries for this target.
						MoodSettings mset = new MoodSettings(mTar.identifier, getActivity());
						mObj.setTimestamp(System.currentTimeMillis());
						mset.addEntry(mObj);
						mset.getEntries();
						// Resetting the index and replacing mObj means the next entry shares no
						// fields with the one just saved; the new mood page is bound to the new
						// object.
						formIndex = 0;
						mObj = new MoodDataObject(new JSONObject());
						nextFragment = getCurrentFormPage();
						showNodeAsContent(nextFragment);
						updateButtonText();
					}
				}
			});
		}
		// Shows the page and button label for the index the fragment already holds, so a recreated
		// view resumes at the same step.
		updateButtonText();
		NodeFragment fragment = getCurrentFormPage();
		showNodeAsContent(fragment);
		return toReturn;
	}
	
	/**
	 * Shows the stock_save label at index 3 and stock_next otherwise; relies on formButton having
	 * been found in onCreateView.
	 */
	public void updateButtonText(){
		if(formIndex == pages.size()-1){
			String saveStr = getActivity().getResources().getString(R.string.stock_save);
			formButton.setText(saveStr);
		}else{
			String nextStr = getActivity().getResources().getString(R.string.stock_next);
			formButton.setText(nextStr);
		}
	}

}
