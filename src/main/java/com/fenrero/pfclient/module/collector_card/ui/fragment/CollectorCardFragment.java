/*
 * Shows the collector-card start screen for one target: a full-screen background and two image
 * buttons. One button opens the saved-card list and the other opens the editor with a new card.
 * The target arrives as JSON text in the fragment arguments, and onCreate parses it into tObj.
 * onCreateView then reads every image source from tObj. Each image that can't be read or decoded
 * is skipped, leaving that view as the layout defines it.
 */
package com.fenrero.pfclient.module.collector_card.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.collector_card.data.CollectorCard;
import com.fenrero.pfclient.module.collector_card.data.CollectorCardTarget;
import com.fenrero.pfclient.module.moodtracker.data.ImageObject;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.view.FullScreenImageView;
import com.fenrero.pfclient.module.test.data.imp.ImageManager;
import com.fenrero.pfclient.util.Sizing;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectorCardFragment extends BaseFragment
{
	/**
	 * Built in onCreate; onCreateView and both button listeners read from it.
	 */
	public CollectorCardTarget tObj;
	
	/** Used by the system to rebuild the fragment, which then reads its target from the arguments. */
	public CollectorCardFragment()
	{
	}
	
	/**
	 * Stores the JSON text in the arguments, so a fragment rebuilt through the no-argument
	 * constructor can parse it again in onCreate.
	 */
	public CollectorCardFragment(String target)
	{
		Bundle args = new Bundle();
		args.putString(ButtonDelegator.TARGET, target);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// If the text isn't valid JSON, this empty object is kept and the target is built from no
		// values.
		JSONObject jObj = new JSONObject();
		try {
			jObj = new JSONObject(getArguments().getString(ButtonDelegator.TARGET));
		} catch (JSONException e) {
		}
		tObj = new CollectorCardTarget(jObj);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		/*
		 * Initialize Display
		 */
		View toReturn = inflater.inflate(R.layout.fragment_collectorcard_menu, null);
		
		/*
		 * Load fullscreen background
		 */
		FullScreenImageView background = (FullScreenImageView) toReturn.findViewById(R.id.fragment_collectorcard_menu_background);
		ImageObject background_iObj = tObj.background_image;
		// Each image is loaded only when both the image object and its normal-density source are
		// present.
		if(background_iObj != null)
		{
			String background_url = background_iObj.android$at$normal;
			if(background_url != null)
			{
				try {
					InputStream stream = ImageManager.getImageInputStream(getActivity(), background_url);
					// A read failure leaves the background as the layout sets it.
					background.setImageStream(stream);
				} catch (IOException e) {}
			}
		}
		
		/*
		 * Load list button
		 */
		final ImageView listButton = (ImageView) toReturn.findViewById(R.id.fragment_collectorcard_menu_list);
		ImageObject listBtn_iObj = tObj.card_list_image;
		if(listBtn_iObj != null)
		{
			String list_url = listBtn_iObj.android$at$normal;
			if(list_url != null)
			{
				try {
					InputStream stream = ImageManager.getImageInputStream(getActivity(), list_url);
					Bitmap bmp = BitmapFactory.decodeStream(stream);
					// An image that can't be decoded is left out, as one that can't be read.
					if(bmp == null) throw new IOException("cannot decode " + list_url);
					int bh = bmp.getHeight();
					int bw = bmp.getWidth();

					// The button is 160 dp wide and keeps the image's aspect ratio: a 320 x 480
					// image gives ratio 1.5 and a 160 x 240 dp button, with any fraction of the
					// height truncated by the cast.
					float ratio = (float) bh / (float)bw;
					int nw = 160;
					int nh = (int) ((float)nw * ratio);

					listButton.setImageBitmap(bmp);
					listButton.getLayoutParams().width = Sizing.DipToPx(getActivity(), nw);
					listButton.getLayoutParams().height = Sizing.DipToPx(getActivity(), nh);
					listButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
					listButton.requestLayout();
					
					// The listener is attached only after a successful decode, so a button whose
					// image failed does nothing when tapped.
					listButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							// Assumes the host activity is a DrawerBaseActivity; the list fragment
							// goes on the back stack so back returns here.
							DrawerBaseActivity drawer = (DrawerBaseActivity) getActivity();
							drawer.showFragmentWithBackstack(new ListFragment(tObj));
						}
					});
				} catch (IOException e) {}
			}
		}
		
		/*
		 * Load new button
		 */
		final ImageView newButton = (ImageView) toReturn.findViewById(R.id.fragment_collectorcard_menu_new);
		ImageObject newBtn_iObj = tObj.create_card_image;
		if(newBtn_iObj != null)
		{
			String new_url = newBtn_iObj.android$at$normal;
			if(new_url != null)
			{
				try {
					InputStream stream = ImageManager.getImageInputStream(getActivity(), new_url);
					Bitmap bmp = BitmapFactory.decodeStream(stream);
					// An image that can't be decoded is left out, as one that can't be read.
					if(bmp == null) throw new IOException("cannot decode " + new_url);
					int bh = bmp.getHeight();
					int bw = bmp.getWidth();

					// Same 160 dp width and aspect-ratio sizing as the list button.
					float ratio = (float) bh / (float)bw;
					int nw = 160;
					int nh = (int) ((float)nw * ratio);

					newButton.setImageBitmap(bmp);
					newButton.getLayoutParams().width = Sizing.DipToPx(getActivity(), nw);
					newButton.getLayoutParams().height = Sizing.DipToPx(getActivity(), nh);
					newButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
					newButton.requestLayout();
					
					newButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							DrawerBaseActivity drawer = (DrawerBaseActivity) getActivity();
							// Each tap starts from a fresh card built from the target, which the
							// editor then fills in.
							CollectorCard defaultCard = new CollectorCard(tObj);
							drawer.showFragmentWithBackstack(new CreateFragment(tObj, defaultCard));
						}
					});
				} catch (IOException e) {}
			}
		}
		
		return toReturn;
	}
}
