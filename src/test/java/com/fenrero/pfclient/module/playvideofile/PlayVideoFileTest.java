package com.fenrero.pfclient.module.playvideofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.playvideofile.ui.fragment.PlayVideoFileFragment;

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

	/** Turning the screen, which this screen allows, rebuilds it with the same clip. */
	@Test
	public void theClipStillPlaysAfterTheScreenTurns() {
		MainScreenActivity main = AppDriver.pressAndTurn("Intro video");
		assertTrue(AppDriver.currentFragment(main) instanceof PlayVideoFileFragment);
		VideoView video = (VideoView) main.findViewById(R.id.fragment_playvideofile_video);
		assertEquals("android.resource://" + main.getPackageName() + "/" + R.raw.intro, shadowOf(video).getVideoURIString());
	}

	/** A target without a file, or not JSON at all, opens the screen with no video. */
	@Test
	public void aTargetWithoutAFileShowsNoVideo() throws Exception {
		MainScreenActivity main = AppDriver.openMain();
		for (String target : new String[] {"{}", "intro.mp4"}) {
			assertTrue(AppDriver.pressButton(main, "Clip", "play_video_from_files", target) instanceof PlayVideoFileFragment);
			assertEquals(null, shadowOf((VideoView) main.findViewById(R.id.fragment_playvideofile_video)).getVideoURIString());
		}
	}
}
