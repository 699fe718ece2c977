/*
 * Plays the video whose address arrives as the "uri" string extra and closes the activity when
 * playback completes. Playback begins as soon as the player reports it is prepared. Tapping the
 * view pauses or resumes it, and a MediaController offers the standard controls.
 */
package com.fenrero.pfclient.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenrero.pfclient.R;

public class FullScreenVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fullscreenvideo);
		
		Intent intent = this.getIntent();
		String uriString = intent.getStringExtra("uri");
		
		VideoView video = (VideoView) findViewById(R.id.video_view);
		// Tapping toggles state: a playing video pauses, and a paused or stopped one starts again.
		video.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoView view = (VideoView) v;
				if (view.isPlaying()) {
					view.pause();
				}
				else {
					view.start();
				}
			}
		});
		final MediaController control = new MediaController(this);
		control.setMediaPlayer(video);
		// Starts playback automatically once the source is prepared, so the user does not have to
		// tap to begin.
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		
		// Finishing on completion returns the user to the previous screen once the video ends.
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				FullScreenVideoActivity.this.finish();
			}
		});
		
		video.setMediaController(control);
		
		// With a null or empty extra no URI is set, so nothing is prepared and the prepared and
		// completion listeners do not fire.
		if (uriString != null && !uriString.isEmpty()) {
			Uri uri = Uri.parse(uriString);
			video.setVideoURI(uri);
		}
		video.requestFocus();
		
	}
}
