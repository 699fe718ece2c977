package com.fenrero.pfclient.module.playvideofile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The video button, pressed in the drawer of the started app. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoFileTest {

	/** The clip named by the target (intro.mp4) plays from res/raw. */
	@Test
	public void playsTheBundledClip() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Intro video");
		VideoView video = (VideoView) main.findViewById(R.id.fragment_playvideofile_video);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals("android.resource://" + main.getPackageName() + "/" + R.raw.intro, shadow.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}
}
