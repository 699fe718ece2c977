/*
 * Plays a video bundled in the app's raw resources, chosen by the file_android field of a button's
 * JSON target. The target string travels in the fragment arguments and is parsed in onCreate.
 * onCreateView then resolves the resource, wires a MediaController and starts playback. While the
 * fragment is resumed the activity may rotate freely, and on pause it is locked back to portrait.
 * The playback position is saved with the instance state and sought to when the view is rebuilt.
 */
package com.fenrero.pfclient.module.playvideofile.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.playvideofile.data.PlayVideoFileTargetObject;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PlayVideoFileFragment extends BaseFragment {

	public PlayVideoFileTargetObject buttonData;
	private String videoPath = null;
	private VideoView mVidView = null;

	/** Used by the system to rebuild the fragment, which then reads its target from the arguments. */
	public PlayVideoFileFragment() {
	}

	/**
	 * Storing the target in the arguments lets the no-argument constructor rebuild the fragment
	 * with the same target.
	 */
	public PlayVideoFileFragment(final String target) {
		Bundle args = new Bundle();
		args.putString(ButtonDelegator.TARGET, target);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		JSONObject jObj = new JSONObject();
		try {
			// If the target is not valid JSON, the empty object created above is used, so
			// buttonData is still created.
			jObj = new JSONObject(getArguments().getString(ButtonDelegator.TARGET));
		} catch (JSONException je) { }
			buttonData = new PlayVideoFileTargetObject(jObj);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
		
		View toReturn = inflater.inflate(R.layout.fragment_playvideofile, null);
		
		String vidloc = buttonData.file_android;
		if (vidloc != null && vidloc.length() != 0) {
			// Resource names carry no extension, so "intro.mp4" (length 9) is cut to its first 5
			// characters, giving "intro".
			if (vidloc.endsWith(".mp4")) {
				int len = vidloc.length();
				vidloc = vidloc.substring(0, len-4);
			}
			
			// getIdentifier returns 0 when no raw resource has this name, which leads to the log
			// branch below.
			int id1 = getResources().getIdentifier(vidloc, "raw", getActivity().getPackageName());
			if (id1 > 0) {
				videoPath = "android.resource://" + getActivity().getPackageName() + "/" + id1;
				mVidView = (VideoView) toReturn.findViewById(R.id.fragment_playvideofile_video);
				if (vidloc != null) {
					final MediaController mc = new MediaController(getActivity());
					// The controls are shown once the media is prepared, so they appear as
					// playback becomes ready.
					mVidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mc.show();
						}
					});
					mVidView.setMediaController(mc);
					mc.setMediaPlayer(mVidView);
					
					mVidView.setVideoURI(Uri.parse(videoPath));				
					mVidView.setVisibility(View.VISIBLE);
					mVidView.requestFocus();
					// On recreation, for example after rotation, playback resumes at the position
					// stored by onSaveInstanceState.
					if (savedInstanceState != null) {
						int currentPos = savedInstanceState.getInt("currentPosition");
						mVidView.seekTo(currentPos);
					}
					mVidView.start();
					
				}
			}
			else {
				PLog.log("PlayVideoFile", "Can't find video file " + vidloc + " in res/raw");
			}
		}
		return toReturn;

	} 
	
	@Override
	public void onResume() {
		super.onResume();
		Activity activity = getActivity();
		if (activity != null) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Activity activity = getActivity();
		if (activity != null) {
			// Leaving the screen locks the activity back to portrait; onResume reopens rotation.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The video view is only set when the video file was found
		if (mVidView != null) {
			int position = mVidView.getCurrentPosition();
			outState.putInt("currentPosition", position);
		}
	}
}
