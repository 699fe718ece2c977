/*
 * Pages through the client's help images. On view creation it reads the help image list named in
 * ClientInfoObject and makes a PFile for each image from the file name of its url$at$2x. It shows
 * the current image in a FullScreenImageView with an "n / total" counter. The previous and next
 * buttons move pageNum one step, stopping at either end, and redisplay.
 */
package com.fenrero.pfclient.module.politician2.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.ui.view.FullScreenImageView;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.ImageObject;
import com.fenrero.pfclient.module.test.data.imp.ImagelistObject;
import com.fenrero.pfclient.module.test.data.imp.PFile;

import org.apache.commons.io.FilenameUtils;

public class InfoAboutAppFragment extends BaseFragment {

	private FullScreenImageView fsv;
	private PFile[] pages;
	private int pageNum = 0;
	private TextView indicator;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View toReturn = inflater.inflate(R.layout.fragment_info_about_app, null);
		fsv = (FullScreenImageView) toReturn.findViewById(R.id.fragment_infoabout_image);
		indicator = (TextView) toReturn.findViewById(R.id.fragment_infoabout_menubar_text);
		
		ImageView prevButton = (ImageView) toReturn.findViewById(R.id.fragment_infoabout_menubar_prev);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrev();
			}
		});
		
		ImageView nextButton = (ImageView) toReturn.findViewById(R.id.fragment_infoabout_menubar_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNext();
			}
		});
		
		setupImages();
		displayCurPage();
		return toReturn;
	}
	
	private void setupImages() {
		// If the client info names no help list, or the list has no images, pages stays null and
		// displayCurPage leaves the view blank.
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
		String infoName = cio.help_image_list;
		if (infoName != null &&
			!infoName.isEmpty()) {
			ImagelistObject infoList = cio.getImagelist(infoName);
			if (infoList != null &&
				infoList.images != null &&
				infoList.images.length > 0) {
				pages = new PFile[infoList.images.length];
				for (int i = 0; i < infoList.images.length; i++) {
					ImageObject curImage = infoList.images[i];
					if (curImage.url$at$2x != null &&
						!curImage.url$at$2x.isEmpty()) {
						// Only the file name is kept and the directories are dropped, so
						// "a/b/help1.png" becomes "help1.png"; an image with an empty or missing
						// url$at$2x leaves its slot null.
						String image_name = FilenameUtils.getName(curImage.url$at$2x);
						pages[i] = new PFile(image_name);
					}
				}
			}
		}
	}
	
	private void displayCurPage() {		
		if (fsv != null &&
			pages != null &&
			pages.length > 0) {
			fsv.setPFile(pages[pageNum]);
			// The counter is one-based: with three pages and pageNum 0 it reads "1 / 3".
			indicator.setText(String.format("%d / %d", pageNum + 1, pages.length));
		}
	}
	
	public void showPrev() {
		if (pages != null &&
			pages.length > 0) {
			pageNum = (pageNum > 0 ? pageNum-1 : pageNum);
		}
		displayCurPage();
	}
	
	public void showNext() {
		if (pages != null &&
			pages.length > 0) {
			// Clamped at the last index: with three pages, pageNum 2 stays 2, and showPrev
			// likewise holds at 0.
			pageNum = (pageNum < pages.length - 1 ? pageNum+1 : pageNum);
		}
		displayCurPage();
	}
}
