/*
 * Shows the final read-only step of the form: the image of the chosen mood, the mood name, and the
 * what and why text, all taken from the shared MoodDataObject. The image is found by matching the
 * entry's mood name against the target's moods.
 */
package com.fenrero.pfclient.module.moodtracker.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.moodtracker.data.MoodDataObject;
import com.fenrero.pfclient.module.moodtracker.data.MoodObject;
import com.fenrero.pfclient.module.moodtracker.data.MoodTarget;
import com.fenrero.pfclient.module.test.data.imp.ImageManager;

import java.io.IOException;
import java.io.InputStream;

public class FormSummaryFragment extends NodeFragment {
	private MoodDataObject mObj;
	private MoodTarget mTar;

	public FormSummaryFragment(MoodTarget tar, MoodDataObject obj) {
		super(R.layout.fragment_form_summary);
		mObj = obj;
		mTar = tar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View toReturn = super.onCreateView(inflater, container,
				savedInstanceState);
		ImageView iView = (ImageView) toReturn
				.findViewById(R.id.mood_summary_image_mood);
		if (iView != null) {
			// Decodes an image for each mood whose name equals the entry's mood; with no match the
			// ImageView keeps its layout default.
			for (MoodObject mood : mTar.moods) {
				if (mood.name.equals(mObj.getMood())) {
					try {
						InputStream stream = ImageManager
								.getImageInputStream(getActivity(),
										mood.mood.android$at$normal);
						try {
							Bitmap iconBmp = BitmapFactory
									.decodeStream(stream);
							iView.setImageBitmap(iconBmp);
						} finally {
							if (stream != null) {
								stream.close();
							}
						}
					} catch (IOException e) {
						// Could not find image
					}
				}
			}
		}
		// Each text view is optional in the layout, so it is filled only when found.
		TextView mood = (TextView) toReturn
				.findViewById(R.id.fragment_form_summary_mood);
		if (mood != null) {
			mood.setText(mObj.getMood());
		}
		TextView what = (TextView) toReturn
				.findViewById(R.id.fragment_form_summary_what);
		if (what != null) {
			what.setText(mObj.getWhat());
		}
		TextView why = (TextView) toReturn
				.findViewById(R.id.fragment_form_summary_why);
		if (why != null) {
			why.setText(mObj.getWhy());
		}
		return toReturn;
	}

}
