/*
 * Edits one collector card: the CollectorCard in card is the model, cardView draws it, and tObj
 * supplies the card designs, pucks, toolbar images and cache identifier. onCreateView builds the
 * save/cancel action bar, shows what the card already holds and wires the toolbar tabs. The
 * picture and text tabs open fragments that change this same card object, and onResume calls
 * updateCard to carry those changes into cardView on return. onPause copies the view's pan matrix
 * back into the card. Saving renders a thumbnail from cardView, records it on the card and adds
 * the card to the saved list, and the same view supplies the shared image.
 */
package com.fenrero.pfclient.module.collector_card.ui.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.collector_card.data.CardCacheManager;
import com.fenrero.pfclient.module.collector_card.data.CardObject;
import com.fenrero.pfclient.module.collector_card.data.CollectorCard;
import com.fenrero.pfclient.module.collector_card.data.CollectorCardManager;
import com.fenrero.pfclient.module.collector_card.data.CollectorCardTarget;
import com.fenrero.pfclient.module.collector_card.data.PuckObject;
import com.fenrero.pfclient.module.collector_card.data.TextFieldObject;
import com.fenrero.pfclient.module.collector_card.ui.view.CollectorCardView;
import com.fenrero.pfclient.module.moodtracker.data.ImageObject;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.ScreenScaledImageListAdapter;
import com.fenrero.pfclient.module.politician2.ui.view.MultiButtonActionBarView;
import com.fenrero.pfclient.module.test.data.imp.ImageManager;
import com.fenrero.pfclient.module.test.data.imp.PFile;
import com.fenrero.pfclient.util.sharing.ShareManager;
import com.fenrero.pfclient.util.sharing.ShareProvider;
import com.fenrero.pfclient.util.sharing.Shareable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CreateFragment extends BaseFragment implements Shareable {
	public CollectorCard card;
	public CollectorCardView cardView;
	public CollectorCardTarget tObj;
	/**
	 * Order matters: the theme dialog maps item 0 to the card menu and item 1 to the puck menu.
	 */
	private String[] theme_items = new String[]{"Card", "Pucks"};
	
	/**
	 * Keeps the given card by reference, so edits made by sub-fragments built with the same card
	 * show up here.
	 */
	public CreateFragment(CollectorCardTarget tObj, CollectorCard card) {
		this.tObj = tObj;
		this.card = card;
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		
		// cleanly detach the multi-button action bar from the parent activity
		if(getActivity().getActionBar() != null && getActivity().getActionBar().getCustomView() != null)
		{
			// The custom view is taken to be the bar attached in onCreateView.
			MultiButtonActionBarView action_bar = (MultiButtonActionBarView) getActivity().getActionBar().getCustomView();
			action_bar.detach();
		}
	}
	
	@Override
	public void onPause() 
	{
		// keep the current pan matrix on the card
		final Matrix cur_pan_matrix = cardView.pan_matrix;
		if(cur_pan_matrix != null)
		{
			// The saved matrix lets onCreateView restore the same framing through
			// getPhotoPanMatrix when the card is shown again.
			card.setPhotoPanMatrix(cur_pan_matrix);
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		updateCard();
	}
	
	/**
	 * Brings cardView in line with the card, then writes the view's pan matrix back, so the card
	 * ends with the framing currently shown. Runs on resume, after a card or puck is picked, and
	 * first when saving.
	 */
	public void updateCard()
	{
		// set any card element that has just changed
		if(card.getPhotoChanged())
		{
			if(card.getPhotoSrc() != null && !card.getPhotoSrc().isEmpty())
			{
				CardCacheManager cMan = new CardCacheManager(getActivity(), tObj.identifier);
				
				Bitmap curPhoto = cMan.loadBitmapFromCache(card.getPhotoSrc());
				cardView.setPicture(curPhoto);
			}
			else
			{
				cardView.setPicture(null);
			}
		}
        // The flag is cleared whether or not it was set, so one change causes one reload.
        card.setPhotoChanged(false);
        if(card.getCardName() != null && !card.getCardName().isEmpty())
        {
        	// Card and puck are looked up by name each time, and the lookup result goes to
        	// cardView as returned.
        	CardObject cObj = tObj.findCardWithName(card.getCardName());
        	cardView.setCard(cObj);
        }
        if(card.getPuckName() != null && !card.getPuckName().isEmpty())
        {
        	PuckObject pObj = tObj.findPuckWithName(card.getPuckName());
        	cardView.setPuck(pObj);
        }
        
        // keep the current pan matrix on the card
		final Matrix cur_pan_matrix = cardView.pan_matrix;
		if(cur_pan_matrix != null)
		{
			card.setPhotoPanMatrix(cur_pan_matrix);
		}
        
        // get any existing fields
        if(card.getCardName() != null && !card.getCardName().isEmpty())
        {
        	CardObject cObj = tObj.findCardWithName(card.card_name);
        	if(cObj != null)
        	{
        		// fill each text field with the card's stored value
        		TextFieldObject[] tObjs = cObj.text_fields;
				// These TextFieldObject instances belong to the CardObject in tObj, so values are
				// written into those shared objects. cardView then draws from the same array, and
				// a field with no stored value gets null and falls back to its placeholder in
				// drawText.
				for(TextFieldObject t : tObjs)
				{
					t.setValue(card.getTextFieldValue(t.field_name));
				}
				cardView.textFields = tObjs;
        	}
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		/*
		 * Initialize Display
		 */
		final View toReturn = inflater.inflate(R.layout.fragment_collectorcard_create, null);
		
		/*
		 * Load top bar
		 */
		MultiButtonActionBarView action_bar = new MultiButtonActionBarView(getActivity());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		action_bar.setLayoutParams(lParams);
		
		String cnlString = getActivity().getResources().getString(R.string.stock_cancel);
		action_bar.addButton(cnlString, android.R.drawable.ic_menu_close_clear_cancel, 0, new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// go to the previous fragment
				FragmentManager fm = getActivity().getFragmentManager();
			    // Cancel pops back without saving a thumbnail or updating the saved list.
			    fm.popBackStack();
			}
		});
		
		String nxtString = getActivity().getResources().getString(R.string.stock_save);
		action_bar.addButton(nxtString, 0, android.R.drawable.ic_menu_save, new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// finalize the edited card
				updateCard();
				
				// save the thumbnail
				saveThumbnail(getActivity());
				
				// add this card to the saved card list
				CollectorCardManager ccMan = new CollectorCardManager(getActivity(), tObj.identifier);
				// Runs after saveThumbnail, so the card handed to the list already carries its
				// thumbnail source.
				ccMan.updateListWithCard(card);
				// go to the previous fragment
				FragmentManager fm = getActivity().getFragmentManager();
			    fm.popBackStack();
			}
		});
		
		// attach an action bar to the activity this fragment is in
		action_bar.attach();
		
		/*
		 * Add Existing Card Elements
		 */
		// find the container for the card and any changeable elements
		cardView = (CollectorCardView) toReturn.findViewById(R.id.fragment_collectorcard_create_view);
		// display any previous information known about the card
		if(card.getPhotoSrc() != null && !card.getPhotoSrc().isEmpty())
		{
			CardCacheManager cMan = new CardCacheManager(getActivity(), tObj.identifier);
			
			Bitmap curPhoto = cMan.loadBitmapFromCache(card.getPhotoSrc());
			cardView.setPicture(curPhoto);
			// The pan matrix is restored only together with a photo.
			Matrix pan_matrix = card.getPhotoPanMatrix();
			cardView.setPanMatrix(pan_matrix);
		}
		if(card.getCardName() != null && !card.getCardName().isEmpty())
		{
			CardObject cObj = tObj.findCardWithName(card.getCardName());
			cardView.setCard(cObj);
		}
		if(card.getPuckName() != null && !card.getPuckName().isEmpty())
		{
			PuckObject pObj = tObj.findPuckWithName(card.getPuckName());
			cardView.setPuck(pObj);
		}
		
		/*
		 * Fill in the toolbar pieces
		 */
		final ImageView imageTab = (ImageView) toReturn.findViewById(R.id.fragment_collectorcard_create_image);
		ImageObject image_iObj = tObj.toolbar_image_picker;
		if(image_iObj != null)
		{
			String image_url = image_iObj.android$at$normal;
			if(image_url != null)
			{
				try {
					// A failed read or decode leaves the tab without an image, but its click
					// listener is still set below.
					InputStream stream = ImageManager.getImageInputStream(getActivity(), image_url);
					Bitmap bmp = BitmapFactory.decodeStream(stream);
					if(stream != null) stream.close();
					imageTab.setImageBitmap(bmp);
				} catch (IOException e) {}
			}
		}
		// set onclick listener for the image button page
		imageTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The picture fragment gets the same card and target, so its changes reach this
				// view through updateCard on resume.
				PictureFragment frag = new PictureFragment(card, tObj);
				DrawerBaseActivity parent = (DrawerBaseActivity) getActivity();
				parent.showFragmentWithBackstack(frag);
			}
		});
		
		final ImageView themeTab = (ImageView) toReturn.findViewById(R.id.fragment_collectorcard_create_theme);
		ImageObject theme_iObj = tObj.toolbar_theme_picker;
		if(theme_iObj != null)
		{
			String theme_url = theme_iObj.android$at$normal;
			if(theme_url != null)
			{
				try {
					InputStream stream = ImageManager.getImageInputStream(getActivity(), theme_url);
					Bitmap bmp = BitmapFactory.decodeStream(stream);
					if(stream != null) stream.close();
					themeTab.setImageBitmap(bmp);
				} catch (IOException e) {}
			}
		}
		// set onclick listener for the theme button page
		themeTab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// create alert dialog for choosing the theme changing menu
		    	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		    	// create the menu items
		    	builder.setItems(theme_items, new  DialogInterface.OnClickListener(){

		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			// Any other index does nothing.
		    			if(which == 0)
		    			{
		    				showCardMenu();
		    			}
		    			else if(which == 1)
		    			{
		    				showPuckMenu();
		    			}
		    		}
		    	});

		    	// allow for cancelling of theme choosing
		    	builder.setNegativeButton(R.string.stock_cancel, new  DialogInterface.OnClickListener(){
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			dialog.dismiss();
		    		}
		    	});

		    	builder.show();// show the dialog
			}
		});
		
		final ImageView textTab = (ImageView) toReturn.findViewById(R.id.fragment_collectorcard_create_text);
		ImageObject text_iObj = tObj.toolbar_text_picker;
		if(text_iObj != null)
		{
			String text_url = text_iObj.android$at$normal;
			// The text and share tabs also skip an empty source; the image and theme tabs check
			// only for null.
			if(text_url != null && !text_url.isEmpty())
			{
				try {
					InputStream stream = ImageManager.getImageInputStream(getActivity(), text_url);
					Bitmap bmp = BitmapFactory.decodeStream(stream);
					if(stream != null) stream.close();
					textTab.setImageBitmap(bmp);
				} catch (IOException e) {}
			}
		}
		// set onclick listener for the text button page
		textTab.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Works on the same card, so text values set there are copied into the text fields
				// by updateCard on resume.
				TextFragment frag = new TextFragment(card, tObj);
				DrawerBaseActivity parent = (DrawerBaseActivity) getActivity();
				parent.showFragmentWithBackstack(frag);
			}
		});
		
		final ImageView shareTab = (ImageView) toReturn.findViewById(R.id.fragment_collectorcard_create_share);
		ImageObject share_iObj = tObj.toolbar_share;
		if(share_iObj != null)
		{
			String share_url = share_iObj.android$at$normal;
			if(share_url != null && !share_url.isEmpty())
			{
				try {
					InputStream stream = ImageManager.getImageInputStream(getActivity(), share_url);
					Bitmap bmp = BitmapFactory.decodeStream(stream);
					if(stream != null) stream.close();
					shareTab.setImageBitmap(bmp);
				} catch (IOException e) {}
			}
		}
		// set onclick listener for the share tab page
		shareTab.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				ShareProvider sProv = ShareManager.getShareProvider(getActivity());
				// Passes this fragment as the Shareable, so the provider can ask it for subject,
				// message, link and image.
				sProv.showShareDialog(CreateFragment.this, getActivity());
			}
		});
		
		return toReturn;
	}

	private void showCardMenu() 
	{
		CardObject[] cards = tObj.cards;
		final ArrayList<PFile> cardList = new ArrayList<PFile>();
		// The thumbnail list is built in the same order as tObj.cards, so the index the dialog
		// reports picks the matching card.
		for(CardObject card : cards)
		{
			String android_src = card.thumbnail_image.android$at$normal;
			PFile cardPfile = new PFile(android_src);
			cardList.add(cardPfile);
		}
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		ScreenScaledImageListAdapter sAdapter = new ScreenScaledImageListAdapter(getActivity(), cardList);
		builder.setAdapter(sAdapter, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CardObject card = tObj.cards[which];
				// The local card shadows the field, hence the qualified name; only the name is
				// stored, and updateCard resolves it back to a CardObject.
				CreateFragment.this.card.setCardName(card.card_name);
				updateCard();
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	private void showPuckMenu() 
	{
		PuckObject[] pucks = tObj.pucks;
		final ArrayList<PFile> puckList = new ArrayList<PFile>();
		// Built in the same order as tObj.pucks, for the same index match.
		for(PuckObject puck : pucks)
		{
			String android_src = puck.puck_image.android$at$normal;
			PFile puckPfile = new PFile(android_src);
			puckList.add(puckPfile);
		}
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		ScreenScaledImageListAdapter sAdapter = new ScreenScaledImageListAdapter(getActivity(), puckList);
		builder.setAdapter(sAdapter, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PuckObject puck = tObj.pucks[which];
				// The puck is stored by name and resolved again in updateCard.
				CreateFragment.this.card.setPuckName(puck.puck_name);
				updateCard();
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/*
	 * Sharing implementation
	 */
	@Override
	public String getSubject() {
		String subject = tObj.email_subject;
		return subject;
	}

	@Override
	public String getMessage() {
		String msgBase = getActivity().getResources().getString(R.string.stock_check_this_out);
		return msgBase;
	}

	@Override
	public String getLink() {
		// No link is shared; isShareableImage reports that the card image is shared instead.
		return null;
	}

	@Override
	public boolean isShareableImage() {
		return true;
	}
	
	public void saveThumbnail(Context c)
	{
		Bitmap bmp = getThumbnail(c);
		CardCacheManager cacheMan = new CardCacheManager(getActivity(), tObj.identifier);
		// Renders the current cardView into the card cache library; the returned name becomes the
		// card's thumbnail source.
		String thumb_name = cacheMan.saveToLibrary(bmp);
		card.setThumbnailSrc(thumb_name);
	}
	
	public Bitmap getThumbnail(Context c)
	{
		cardView.buildDrawingCache();
		// Scales the whole rendered view to 100 x 140 without filtering, the same 5:7 shape as the
		// 500 x 700 share image. The scaled bitmap is made from the cache before the cache is
		// released.
		Bitmap scaledBmp = Bitmap.createScaledBitmap(cardView.getDrawingCache(), 100, 140, false);
		cardView.destroyDrawingCache();
		return scaledBmp;
	}

	@Override
	public Bitmap getImage(Context c) 
	{
		cardView.buildDrawingCache();
		// Same render as getThumbnail at the larger 500 x 700 size used for sharing.
		Bitmap scaledBmp = Bitmap.createScaledBitmap(cardView.getDrawingCache(), 500, 700, false);
		cardView.destroyDrawingCache();
		return scaledBmp;
	}
}
