/*
 * Shows a parent button's header image and drives a sliding drawer found in the hosting activity,
 * which it gives that button. The button comes from the constructor, or on re-creation is looked
 * up by the id stored in the arguments. Its target JSON is parsed into images and
 * android_display_type, which sets whether the drawer starts open or closed. While the drawer
 * shows, base_content gets bottom padding equal to the drawer handle height. onDestroy hides the
 * drawer and clears that padding.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.data.JSONBackedObject;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.ButtonManager;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.view.ImagesetView;
import com.fenrero.pfclient.module.politician2.ui.view.PFSlidingDrawer;
import com.fenrero.pfclient.module.test.data.imp.ImagesetObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentFragment extends BaseFragment {

	/**
	 * Holds the parsed target. It stays null if the target JSON fails to parse.
	 */
	private ParentTargetObject pTargetObject;

	private String json;
	/**
	 * Defaults to a closed drawer, and parseJSON overwrites it with the target's value.
	 */
	private String android_display_type = "bottom_drawer_closed";
	private CMSButton parentButton;

	private boolean defaultDrawerOpen = false;
	/**
	 * Found in the activity's views rather than in this fragment's layout, then cached after the
	 * first lookup.
	 */
	private PFSlidingDrawer pfDrawer = null;

	/** Used by the system to rebuild the fragment, which then finds its button by the id in the arguments. */
	public ParentFragment() {
	}

	/**
	 * Stores the button id in the arguments so a system re-creation through the no-arg constructor
	 * can find the button again. An id of "42" gives stack_id "Parent_42".
	 */
	public ParentFragment(CMSButton parentButton) {
		super();
		this.parentButton = parentButton;
		this.json = this.parentButton.getTarget();
		this.stack_id = String.format("Parent_%s", this.parentButton.getID());
		Bundle args = new Bundle();
		args.putString(ButtonDelegator.BUTTON_ID, parentButton.getID());
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null button means the fragment was rebuilt through the no-arg constructor.
		if (this.parentButton == null) {
			this.parentButton = ButtonManager.getButtonFromId(getArguments().getString(ButtonDelegator.BUTTON_ID), getActivity());
			this.json = this.parentButton.getTarget();
			this.stack_id = String.format("Parent_%s", this.parentButton.getID());
		}
		parseJSON(this.json);
		// Any value other than these two leaves defaultDrawerOpen false.
		if (android_display_type.equals("bottom_drawer_closed"))
			defaultDrawerOpen = false;
		else if (android_display_type.equals("bottom_drawer_open"))
			defaultDrawerOpen = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout1 = (LinearLayout) inflater.inflate(
				R.layout.fragment_parent, null);

		ImagesetView isv = (ImagesetView) layout1
				.findViewById(R.id.fragment_parent_image);
		ImagesetObject isObj = new ImagesetObject(new JSONObject());
		// Images are copied only when the target had an images object. Otherwise the view is given
		// no imageset.
		if (pTargetObject != null && pTargetObject.images != null) {
			isObj.android$at$landscape = pTargetObject.images.android$at$landscape;
			isObj.android$at$normal = pTargetObject.images.android$at$normal;

			isv.setImageset(isObj);
		}

		// Must run before the listener is set, because it assigns pfDrawer.
		initParentMenu(parentButton);

		pfDrawer.setOnDrawFinishedListener(new PFSlidingDrawer.OnDrawFinishedListener() {

			@Override
			public void onFinished() {
				// Applies the padding again once the drawer finishes drawing, using the handle
				// height at that moment.
				DrawerBaseActivity dba = (DrawerBaseActivity) getActivity();
				View v = dba.findViewById(R.id.base_content);
				if (v != null)
					v.setPadding(0, 0, 0, pfDrawer.getHandleHeight());
			}
		});

		return layout1;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes the drawer visible again if it is GONE on return, and refreshes the padding.
		initParentMenu(parentButton);
	}

	/**
	 * Undoes initParentMenu by hiding the drawer and removing the bottom padding.
	 */
	public void voidParentMenu() {
		if (pfDrawer != null && pfDrawer.getVisibility() == View.VISIBLE)
			pfDrawer.setVisibility(View.GONE);

		DrawerBaseActivity dba = (DrawerBaseActivity) getActivity();
		View v = dba.findViewById(R.id.base_content);
		if (v != null)
			v.setPadding(0, 0, 0, 0);
	}

	public void initParentMenu(CMSButton c) {
		if (pfDrawer == null) {
			pfDrawer = (PFSlidingDrawer) getActivity().findViewById(
					R.id.drawer_parent_drawer);
			// The open or closed state is set only on the first lookup, so later calls keep the
			// drawer where the user left it.
			if (android_display_type.equals("bottom_drawer_closed"))
				pfDrawer.close();
			else if (android_display_type.equals("bottom_drawer_open"))
				pfDrawer.open();
		}
		// The button is passed to the drawer only when the drawer was hidden. A drawer that is
		// already visible keeps its current button.
		if (pfDrawer.getVisibility() == View.GONE) {
			pfDrawer.setParentButton(c);
			pfDrawer.setVisibility(View.VISIBLE);
			pfDrawer.invalidate();
			pfDrawer.requestLayout();
		}

		DrawerBaseActivity dba = (DrawerBaseActivity) getActivity();
		View v = dba.findViewById(R.id.base_content);
		if (v != null)
			v.setPadding(0, 0, 0, pfDrawer.getHandleHeight());
		v.invalidate();
		v.requestLayout();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		voidParentMenu();
	}

	/**
	 * Works through its side effects and always returns null. On bad JSON the fields keep their
	 * previous values and the display type keeps its default.
	 */
	private String parseJSON(String s) {
		JSONObject obj;
		try {
			obj = new JSONObject(s);
			pTargetObject = new ParentTargetObject(obj);
			android_display_type = obj.optString("android_display_type",
					"bottom_drawer_closed");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static class ParentTargetObject extends JSONBackedObject {

		public Parent_ImagesObject images = null;

		public ParentTargetObject(JSONObject jObj) {
			super.loadValues(jObj);
		}

		public static class Parent_ImagesObject extends JSONBackedObject {
			public String android$at$normal = "";
			public Number android$at$normal_updated = -1;
			public String android$at$landscape = "";
			public Number android$at$landscape_updated = -1;

			public Parent_ImagesObject(JSONObject jObj) {
				super.loadValues(jObj);
			}
		}

	}
}
