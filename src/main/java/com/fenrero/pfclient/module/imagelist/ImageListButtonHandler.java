/*
 * Builds the fragment for a CMS button that points at an image list. It loads the client info,
 * looks for the list whose name equals the button's target, and builds a single-image fragment
 * when that list holds exactly one image. Otherwise it builds the list fragment and hands it only
 * the target name. The result is null when no list matches.
 */
package com.fenrero.pfclient.module.imagelist;

import android.content.Context;
import android.os.Bundle;

import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.data.CMSPaths;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.postcard.ui.fragment.ImageListFragment;
import com.fenrero.pfclient.module.postcard.ui.fragment.ImageListImageFragment;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.ImageObject;
import com.fenrero.pfclient.module.test.data.imp.ImagelistObject;

public class ImageListButtonHandler implements ButtonDelegator.BaseButtonHandler {
	@Override
	public BaseFragment getFragment(CMSButton b, Context c) {
		BaseFragment fragment = null;
		String listName = b.getTarget();

		ClientInfoObject clientInfo =
				ClientInfoObject.initFromJSONManager(c);

		ImagelistObject[] imageLists = clientInfo.image_lists;

		Bundle args = new Bundle();

		// Every list is checked, so if two lists share the target name, the fragment built for the
		// later one is returned.
		for(ImagelistObject imageList : imageLists) {
			if(imageList.name == null) continue; //Bad name, ignore.
			if(imageList.name.equals(listName)) {
				ImageObject[] images = imageList.images;
				// With a length of 1 the inner loop runs once, so images[0] is the only image; a
				// null or empty images array falls to the list fragment.
				if(images != null && images.length == 1) {
					//If list has only one image, use ImageFragment
					for(int i = 0; i < images.length; i++) {
						ImageObject image = images[0];
						//Initialize according to bundle
						String imageUrl = image.getUrl();
						// The stored URL is resolved through CMSPaths before it is passed on, and
						// the image's update time goes with it as "timestamp".
						String actUrl = CMSPaths.getMedia_URL(c, imageUrl);
						args.putString("image_url", actUrl);
						args.putLong("timestamp", image.getUrlUpdated());
						fragment = new ImageListImageFragment();
						fragment.setArguments(args);
						fragment.setActionBarTitle(image.name);
					}
				} else {
					//Otherwise, use ListFragment
					//Pass name of target instead, let other fragment do logic.
					args.putString("com.fenrero.pfclient.bundle.TARGET",
							listName);
					fragment = new ImageListFragment();
					fragment.setArguments(args);
				}
			}
		}

		return fragment;
	}
}
