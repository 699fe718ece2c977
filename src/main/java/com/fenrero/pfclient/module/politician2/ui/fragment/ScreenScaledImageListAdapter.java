/*
 * An ArrayAdapter that turns each PFile into a row inflated from view_postcard_item, holding one
 * ScreenScaledImageView decoded from the file's input stream. Recycled rows have their container
 * emptied before a new image view is added. Failures are logged through PLog, and the row is still
 * returned, possibly without an image.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.ui.view.ScreenScaledImageView;
import com.fenrero.pfclient.module.test.data.imp.PFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ScreenScaledImageListAdapter extends ArrayAdapter<PFile> {

	public ScreenScaledImageListAdapter(Context context,
			ArrayList<PFile> parseSources) {
		super(context, R.layout.view_postcard_item, parseSources);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PFile curSrc;
		LinearLayout linearChild;
		ScreenScaledImageView scaleView;

		linearChild = null;
		scaleView = null;

		curSrc = getItem(position);

		try {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_postcard_item,
						parent, false);
			} else {
				// A recycled row still holds the previous image view. Clearing it stops images
				// from piling up in one row.
				linearChild = (LinearLayout) convertView
						.findViewById(R.id.view_postcard_item_container);

				linearChild.removeAllViews();
			}

			if (curSrc != null) {
				// Declared outside the try block so that the finally block can close it whether or
				// not decoding succeeds.
				InputStream curStream = null;
				try {
					curStream = curSrc.getInputStream(getContext());

					linearChild = (LinearLayout) convertView
							.findViewById(R.id.view_postcard_item_container);

					// A new view is built on every call, even when the row is reused.
					scaleView = new ScreenScaledImageView(getContext(), 0.80f,
							0.66f);

					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					lParams.gravity = Gravity.CENTER;

					scaleView.setLayoutParams(lParams);
					// BitmapFactory.decodeStream returns null for data it cannot decode, and in
					// that case the view gets no bitmap.
					scaleView.setImageBitmap(BitmapFactory
							.decodeStream(curStream));

					linearChild.addView(scaleView);
				} catch (IOException e) {
					PLog.t("IOException : " + e);
				} finally {
					if (curStream != null) {
						try {
							curStream.close();
						} catch (IOException e) {
							PLog.t("IOException : " + e);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any other failure is logged, and the row view is returned as it stands.
			PLog.t("Exception : " + e);
		}

		return (convertView);
	}
}
