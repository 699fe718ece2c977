/*
 * Runs the mood-choice step: a MoodDialView supplies a rotation in degrees, which is stored on the
 * shared entry and mapped to an index into the target's moods by equal angular sections. When that
 * index changes, the title, the entry's mood name and two images are updated: the host form's
 * background and the dial's mood bitmap. onCreateView and onResume push the stored degrees back to
 * the dial, so coming back to this step restores its position.
 */
package com.fenrero.pfclient.module.moodtracker.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.moodtracker.data.ImageObject;
import com.fenrero.pfclient.module.moodtracker.data.MoodDataObject;
import com.fenrero.pfclient.module.moodtracker.data.MoodObject;
import com.fenrero.pfclient.module.moodtracker.data.MoodTarget;
import com.fenrero.pfclient.module.moodtracker.ui.view.BackgroundView;
import com.fenrero.pfclient.module.moodtracker.ui.view.MoodDialView;
import com.fenrero.pfclient.module.test.data.imp.ImageManager;

import java.io.IOException;
import java.io.InputStream;

public class FormMoodFragment extends NodeFragment{

	private TextView mTitle;
	private MoodDialView mView;
	private BackgroundView background;

	/**
	 * -1 means no mood picked yet, so the first turn always counts as a change, and updateBitmaps
	 * does nothing before it.
	 */
	private int cur_mood_id = -1;
	private MoodObject[] moods;

	private MoodDataObject mObj;
	private MoodTarget mTar;
	public Bitmap curBackBitmap;
	public Bitmap curMoodBitmap;

	public FormMoodFragment(MoodTarget tar, MoodDataObject obj){
		super(R.layout.fragment_form_dial);
		mObj = obj;
		mTar = tar;
	}

	/**
	 * Section width is 360 integer-divided by the mood count, then the degrees are divided by that
	 * width: with 5 moods the width is 72, and 150 degrees gives index 2. With no moods, or a null
	 * array, the result is 0. When 360 does not divide evenly the result can reach the mood count
	 * (7 moods: width 51, 359 gives 7), which the bounds check in resolveTurn skips.
	 */
	public int convertDegreeToIndex(int degrees){
		int toReturn = 0;
		if(mTar != null && mTar.moods != null && mTar.moods.length > 0){
			int moodCount = mTar.moods.length;
			int sectionSize = (360/moodCount);
			toReturn = degrees/sectionSize;
		}
		return toReturn;
	}

	/**
	 * Degrees are stored on every call, but the title, the mood name and the images change only
	 * when the index changes, so small turns within one section reload no bitmaps. cur_mood_id is
	 * updated even for an out-of-range index.
	 */
	public void resolveTurn(int curDegrees){
		mObj.setDegrees(curDegrees);	
		int curIndex = convertDegreeToIndex(curDegrees);
		if(cur_mood_id != curIndex){
			// Changed
			cur_mood_id = curIndex;
			if(mTar != null && mTar.moods != null && cur_mood_id >= 0 && cur_mood_id < mTar.moods.length){
				MoodObject curMood = mTar.moods[cur_mood_id];

				/* Set text from curMoodId */
				mTitle.setText(curMood.name);

				/* Set mood from curMoodId */
				mObj.setMood(curMood.name);
				
				// Update bitmaps
				updateBitmaps();
			}
		}
	}
	
	@Override
	public void onResume() {
		// Restores the dial from the entry's stored degrees each time the page resumes.
		mView.setDegrees(mObj.getDegrees());
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View toReturn = super.onCreateView(inflater, container, savedInstanceState);
		mView = (MoodDialView)toReturn.findViewById(R.id.fragment_form_dial_dial);
		mView.setParent(this);
		if(mView != null){
			// Dial artwork comes from the target's wheel and thumb image paths.
			mView.setImagesFromUrls(mTar.wheel.android$at$normal, mTar.thumb.android$at$normal);
		}
		mTitle = (TextView)toReturn.findViewById(R.id.fragment_form_dial_name);
		// The background view sits in the host form's layout, not in this fragment's view, so it
		// is looked up through the activity.
		background = (BackgroundView)getActivity().findViewById(R.id.fragment_form_background);
		mView.setDegrees(mObj.getDegrees());
		updateBitmaps();
		return toReturn;
	}
	
	/**
	 * Loads the current mood's back image into the form background and its mood image into the
	 * dial; each is decoded on its own. If a file cannot be opened, the image that was shown
	 * before stays.
	 */
	private void updateBitmaps(){
		if (mTar != null && mView != null && mTar.moods != null && 
				mTar.moods.length > 0 &&
				cur_mood_id >= 0 && 
				cur_mood_id < mTar.moods.length) {
			MoodObject curMood = mTar.moods[cur_mood_id];
			if (curMood != null && curMood.mood_back != null) {
				ImageObject backImage = curMood.mood_back;
				if (backImage.android$at$normal != null && !backImage.android$at$normal.isEmpty()) {
					InputStream backStream;
					try {
						backStream = ImageManager
								.getImageInputStream(getActivity(), backImage.android$at$normal);
						curBackBitmap = BitmapFactory
								.decodeStream(backStream);
						// The stream is closed before the bitmap is handed on; an IOException from
						// opening skips both the close and the update.
						if (backStream != null) backStream.close();
						background.setBackground(curBackBitmap);
					} catch (IOException e) {
						// Could not find file
					}
				}
			}
			if (curMood != null && curMood.mood != null) {
				ImageObject moodImage = curMood.mood;
				if (moodImage.android$at$normal != null && !moodImage.android$at$normal.isEmpty()) {
					InputStream moodStream;
					try {
						moodStream = ImageManager
								.getImageInputStream(getActivity(), moodImage.android$at$normal);
						curMoodBitmap = BitmapFactory
								.decodeStream(moodStream);
						if (moodStream != null) moodStream.close();
						mView.setMoodBitmap(curMoodBitmap);
					} catch (IOException e) {
						// Could not find file
					}
				}
			}
		}
	}

}
