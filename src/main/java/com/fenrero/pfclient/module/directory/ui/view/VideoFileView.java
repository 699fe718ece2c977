/*
 * Shows a video bundled with the app as a thumbnail and plays it full screen on tap. The property
 * value is a JSON string that loads into VideoFilePropertyObject, which holds the video file path
 * and the thumbnail asset path. The constructor decodes the thumbnail from the app assets into the
 * layered image view and swallows JSON and IO failures. doTouchAction turns the file path into a
 * raw resource URI and hands it to FullScreenVideoActivity.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.FullScreenVideoActivity;
import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.core.ui.LayeredImageView;
import com.fenrero.pfclient.module.directory.data.Property;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFileView extends ContentPropertyView {
	
	public static class VideoFilePropertyObject extends JSONBackedObject {

		public String file_android;
		public String thumbnail_android;

		public VideoFilePropertyObject(JSONObject jObj) {
			super();
			super.loadValues(jObj);
		}
	}

	/**
	 * Stays null unless the constructor parses the JSON, and doTouchAction reads it without a
	 * check.
	 */
	private VideoFilePropertyObject vidProp = null;

	public VideoFileView(Context context, Property property) {
		super(context, property);
		this.setContent(R.layout.dirprop_video_file);
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doTouchAction();
			}
		});

		try {
			// layered image view showing the thumbnail
			LayeredImageView lView = (LayeredImageView)findViewById(R.id.dirprop_video_file_view);

			//Decode the JSON Object
			JSONObject jsonValue = new JSONObject((String)getProperty().getValue());
			// This is set before the thumbnail asset is opened, so a missing thumbnail still
			// leaves the video playable.
			vidProp = new VideoFilePropertyObject(jsonValue);

			// Get an input stream to the thumbnail in the assets
			InputStream imgFile = context.getAssets().open(vidProp.thumbnail_android);

			// Load the bitmap
			Bitmap myBitmap = BitmapFactory.decodeStream(imgFile);  
			imgFile.close();

			lView.setBase(myBitmap);	
		} catch (JSONException | FileNotFoundException e) {
			 
		} catch (IOException e) {

		}
	}

	public void doTouchAction() {
		String videoLoc = vidProp.file_android;
		
		// the video is a raw resource named after the file's base name
		String videoName = FilenameUtils.getBaseName(videoLoc);
		// For videos/intro.mp4 the base name is intro; a path with no file part gives an empty
		// name, and the tap is ignored.
		if(videoName == null || videoName.isEmpty()) return;
		
		// getIdentifier returns 0 when no raw resource has that name, and the URI is then built
		// with 0 as its id.
		int id = getResources().getIdentifier(videoName, "raw",getContext().getPackageName());
		String uStr = "android.resource://" + getContext().getPackageName() + "/" + id;
		
		Intent intent = new Intent(getContext(), FullScreenVideoActivity.class);
		intent.putExtra("uri", uStr);
		getContext().startActivity(intent);
	}
}
