/*
 * Shows a full-screen image on the main screen and, when set up for it, cycles it through a
 * configured image list. onCreate reads the client info, builds the image view, and picks the
 * static background imageset. If the rotating list has at least two images and an interval other
 * than -1, onCreate also builds a self-reposting runnable. onResume starts that runnable and
 * onPause removes it. Each tick replaces the shown imageset and the ad URL, which a click then
 * opens in a web view fragment pushed onto the back stack.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.politician2.ui.view.ImagesetView;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.ImageObject;
import com.fenrero.pfclient.module.test.data.imp.ImagelistObject;
import com.fenrero.pfclient.module.test.data.imp.ImagesetObject;

import java.util.Timer;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class MainScreenDisplayFragment extends BaseFragment {

	private ImageObject[] images;
	private int il_interval;
	private int list_index;
	private Handler rotating_handler;
	private Runnable rotating_runnable;
	private Timer rotating_timer;
	private ImagesetView main_image_view;
	private RelativeLayout rLayout;

	/**
	 * Becomes true after the runnable has shown an image once. onResume uses it to show the first
	 * image at once and, on later resumes, to wait a full interval.
	 */
	private boolean wasRun;

	/**
	 * Read by the click listener when the click happens, so a click opens the target of the image
	 * shown at that moment rather than the one shown when the listener was attached.
	 */
	String cur_image_target = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		rLayout = null;

		// -1 means no list image has been shown yet, and setRotatingImage moves it to 0 on its
		// first call.
		list_index = -1;
		main_image_view = new ImagesetView(this.getActivity());

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		main_image_view.setLayoutParams(lp);

		ClientInfoObject cio = ClientInfoObject
				.initFromJSONManager(getActivity());
		String list_name = cio.android_il_rotating_main;
		ImagelistObject imagelist = cio.getImagelist(list_name);

		// Rotation needs two or more images. With one image or none, only the static background
		// below is shown.
		if (imagelist != null && imagelist.images != null
				&& imagelist.images.length > 1) {
			images = imagelist.images;
			list_index = -1;
			il_interval = imagelist.interval.intValue();
			// An interval of -1 turns rotation off. Otherwise the value is in seconds, so 5
			// becomes a postDelayed of 5000 ms.
			if (il_interval != -1) {
				rotating_handler = new Handler();
				wasRun = false;

				rotating_runnable = new Runnable() {

					@Override
					public void run() {
						setRotatingImage();
						wasRun = true;
						// Re-posts itself, so ticks go on until onPause removes the pending
						// callback.
						rotating_handler.postDelayed(this, il_interval * 1000L);
					}

				};

			}
		}

		ImagesetObject iSetObj = cio.main_background_image;
		// With no main background imageset, one is built from empty JSON that holds only the
		// normal image name from android_image_main_screen.
		if (iSetObj == null) {
			String mSrc = cio.android_image_main_screen;
			iSetObj = new ImagesetObject(new JSONObject());
			iSetObj.android$at$normal = mSrc;
		}

		main_image_view.setImageset(iSetObj);
	}

	public void setRotatingImage() {
		if (list_index == -1) {
			if (images.length > 0)
				list_index = 0;
		} else {
			if (list_index == images.length - 1) {
				list_index = 0;
			} else {
				list_index++;
			}
		}
		ImageObject curImage = images[list_index];
		ImagesetObject iSetObj = new ImagesetObject(new JSONObject());
		iSetObj.android$at$normal = FilenameUtils.getName(curImage.url$at$2x);
		main_image_view.setImageset(iSetObj);
		cur_image_target = curImage.adURL;

		// The click listener is attached only when the current image has a non-empty target.
		if (cur_image_target != null && !cur_image_target.isEmpty()) {
			main_image_view.setOnClickListener(new ImageListClickListener());
		}
	}

	private class ImageListClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Bundle fragArgs = new Bundle();
			fragArgs.putString(
					"com.fenrero.pfclient.bundle.TARGET",
					cur_image_target);
			URLWebViewFragment wFrag = new URLWebViewFragment();
			wFrag.setArguments(fragArgs);
			DrawerBaseActivity root_activity = (DrawerBaseActivity) getActivity();
			root_activity.showFragmentWithBackstack(wFrag);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is cached and reused when the view is recreated, so main_image_view is added
		// to one parent only. Adding a view that already has a parent throws
		// IllegalStateException.
		if (rLayout == null) {
			rLayout = (RelativeLayout) inflater.inflate(
					R.layout.fragment_mainscreendisplay, null);
			rLayout.addView(main_image_view);
		}

		setActionBarTitle(getResources().getString(R.string.app_name));

		return rLayout;
	}

	@Override
	public void onResume() {
		super.onResume();

		setActionBarTitle(getString(R.string.app_name));

		// The handler exists only when onCreate set up rotation.
		if (rotating_handler != null) {
			if (wasRun) {
				rotating_handler.postDelayed(rotating_runnable,
						il_interval * 1000L);
			} else {
				rotating_handler.postDelayed(rotating_runnable, 0);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (rotating_handler != null && rotating_runnable != null) {
			// Stops the ticks while paused. onResume posts the runnable again.
			rotating_handler.removeCallbacks(rotating_runnable);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.drawerbase, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
