/*
 * Lets the user reposition a postcard's photo, rotate it when the client configuration allows, and
 * share the result by email. The constructor snapshots the postcard's pan matrix. The interactive
 * PostcardImageView works on the same postcard, so Done only pops the fragment, while Cancel,
 * whether from its button or the Back key through handleKeyDown, writes the snapshot back first.
 * onCreateView attaches a custom MultiButtonActionBarView that onDestroy detaches. Email sharing
 * renders the view to a bitmap, stores it in the media store and attaches its URI to a chooser
 * intent.
 */
package com.fenrero.pfclient.module.postcard.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.activities.DrawerBaseActivity.FragmentKeyPress;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.view.MultiButtonActionBarView;
import com.fenrero.pfclient.module.politician2.ui.view.PostcardImageView;
import com.fenrero.pfclient.module.politician2.ui.view.ScreenScaledImageView;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.PFile;
import com.fenrero.pfclient.module.test.data.imp.PostcardFiles;
import com.fenrero.pfclient.util.Postcard;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PostcardResizeImageFragment extends BaseFragment implements FragmentKeyPress
{
	/**
	 * The caller's object, not a copy: doCancel writes the saved matrix back into it and doSave
	 * leaves it as the editing view left it.
	 */
	private Postcard postcard;
	private PostcardImageView piv;
	
	/**
	 * Built with Matrix's copy constructor, so later changes to the postcard's own matrix do not
	 * alter this snapshot.
	 */
	private Matrix copyPanMatrix;
	
	public PostcardResizeImageFragment(Postcard p)
	{
		this.postcard = p;
		
		this.copyPanMatrix = new Matrix(p.getPhotoPanMatrix());
		
	}
	
	public void doCancel()
	{
		// The matrix is restored before popping so that the screen returned to sees the pre-edit
		// position.
		this.postcard.setPhotoPanMatrix(this.copyPanMatrix);
		//Back one
		DrawerBaseActivity curParent = (DrawerBaseActivity)getActivity();
		curParent.popFragment();
	}
	
	/**
	 * Nothing needs writing here because the edits already live in the shared postcard object.
	 */
	public void doSave()
	{
		//Back one
		DrawerBaseActivity curParent = (DrawerBaseActivity)getActivity();
		curParent.popFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int curItemID = item.getItemId();
		// The share item opens the sharing dialog; every item, including this one, is still passed
		// to the superclass, whose result is returned.
		if (curItemID == R.id.menu_postcard_sharing)
		{
			sharePostcard();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The custom view is assumed to be the MultiButtonActionBarView attached in onCreateView;
		// any other custom view type would fail this cast.
		if (getActivity().getActionBar() != null)
		{
			if (getActivity().getActionBar().getCustomView() != null)
			{
				MultiButtonActionBarView m = (MultiButtonActionBarView)getActivity().getActionBar().getCustomView();
				m.detach();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		LinearLayout layout1 = (LinearLayout) inflater.inflate(R.layout.fragment_resize_postcard, null);
		layout1.setGravity(Gravity.CENTER_HORIZONTAL);
		
		
		MultiButtonActionBarView action_bar = new MultiButtonActionBarView(getActivity());
		LinearLayout.LayoutParams ab_Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		String cnlString = getActivity().getResources().getString(R.string.stock_cancel);
		// The Cancel and Done buttons route to doCancel and doSave, the same paths the Back key
		// and the save flow use.
		action_bar.addButton(cnlString, android.R.drawable.ic_menu_close_clear_cancel, 0, new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				doCancel();
				
			}
		});
		String dneString = getActivity().getResources().getString(R.string.stock_done);
		action_bar.addButton(dneString, 0, android.R.drawable.ic_menu_save, new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				doSave();
				
			}
		});
		action_bar.setLayoutParams(ab_Params);
		
		// Paired with the detach call in onDestroy.
		action_bar.attach();
		
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		piv = new PostcardImageView(getActivity(), this.postcard);
		// Turning on interaction lets touch gestures move the photo, which is what changes the
		// postcard's pan matrix.
		piv.setUserInteractable(true);
		piv.setLayoutParams(lp);
		layout1.addView(piv);
		
		try
		{
			ScreenScaledImageView instructions = new ScreenScaledImageView(getActivity(), 0.3F, 0.15F);
			PFile pfile = new PostcardFiles(getActivity()).getInstructionsImage();
			InputStream in = pfile.getInputStream(getActivity());
			Bitmap bmp;
			// The finally block closes the stream even if decoding throws; a failed read is caught
			// below and simply leaves out the instructions image.
			try
			{
				bmp = BitmapFactory.decodeStream(in);
			}
			finally
			{
				in.close();
			}
			instructions.setImageBitmap(bmp);
			
			instructions.setPadding(0, 30, 0, 0);
			
			layout1.addView(instructions);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
		// The rotation buttons appear only when the client configuration sets
		// postcard_allow_rotation.
		if (cio.postcard_allow_rotation)
		{
			Button cw_90 = new Button(getActivity());
			String cwString = getActivity().getApplicationContext().getResources().getString(R.string.postcard_modify_cw_90);
			cw_90.setText(cwString);
			// Both buttons share the LayoutParams object used by the postcard view: full width and
			// height wrapped to content.
			cw_90.setLayoutParams(lp);
			cw_90.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					piv.doRotateCW();
				}
			});
			layout1.addView(cw_90);
			
			Button ccw_90 = new Button(getActivity());
			String ccwString = getActivity().getApplicationContext().getResources().getString(R.string.postcard_modify_ccw_90);
			ccw_90.setText(ccwString);
			ccw_90.setLayoutParams(lp);
			ccw_90.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					piv.doRotateCCW();
				}
			});
			layout1.addView(ccw_90);
		}
		
		View toReturn = layout1;
		return toReturn;
	}
	
	public void setPostcard(Postcard p)
	{
		this.postcard = p;
		// Before onCreateView runs there is no view to update; the stored postcard is then used
		// when the view is built.
		if (piv != null)
		{
			piv.updatePostcard(p);
		}
	}
	
	private void sharePostcard()
	{
		String optEmail = getActivity().getApplicationContext().getResources().getString(R.string.stock_email);
		String optTwitter = getActivity().getApplicationContext().getResources().getString(R.string.stock_twitter);
		
		String [] sharingOptions = {optEmail, optTwitter};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, sharingOptions);
		String btnNegative = getActivity().getApplicationContext().getResources().getString(R.string.stock_cancel);
				
		builder.setNegativeButton(btnNegative, new DialogInterface.OnClickListener() 
		{
		     public void onClick(DialogInterface dialog, int which) 
		     {
		    	 dialog.dismiss();
		     }
		});
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() 
		{
	         public void onClick(DialogInterface dialog, int pos) 
	         {
	        	 // Positions follow the sharingOptions array: 0 is email and 1 is the Twitter
	        	 // entry, which sends an analytics event.
	        	 if (pos==0)
	        	 {
	        		 emailShare();
	        	 }
	        	 else if (pos==1)
	         	 {
	        		 EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("act_postcard", "sub_upload_twitter_picture", null, null).build());
	         	 }
	         }
	     });
		builder.show();
	}
	
	private void emailShare()
	{
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
		String fmtMessage = cio.postcard_email_text;
		String fmtSubject = getActivity().getApplicationContext().getResources().getString(R.string.postcard_share_email_subject);
		String ttlChooser = getActivity().getApplicationContext().getResources().getString(R.string.stock_email);
		
		String address = "";
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",address, null));
		// The subject string is a format pattern that receives the app name as its argument.
		email.putExtra(Intent.EXTRA_SUBJECT, String.format(fmtSubject, getString(R.string.app_name)));
		// The text is parsed as HTML twice. The first pass unescapes markup to plain text and the
		// second renders it, so "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>" and then a bold "Hi".
		email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Html.fromHtml(fmtMessage).toString()));
		
		// If the image cannot be stored, the exception is logged and the email still opens,
		// without an attachment.
		try 
		{
			email.putExtra(Intent.EXTRA_STREAM, getImageUri());
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		
		Intent i = Intent.createChooser(email, ttlChooser);
		// NEW_TASK starts the chooser in its own task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
	    startActivity(i);
	}
	
	private Uri getImageUri() throws FileNotFoundException
	{
		// Builds the cache first so getDrawingCache returns the view as currently drawn, including
		// the user's pan and any rotation.
		piv.buildDrawingCache();
		Bitmap postcard = piv.getDrawingCache();
		String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), postcard, "postcard.png", null);
		// insertImage returns null when the media store rejects the image, which is reported as
		// FileNotFoundException for emailShare to catch.
		if (path == null)
		{
			throw new FileNotFoundException("postcard image could not be stored");
		}
		return Uri.parse(path);
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event)
	{
		boolean toReturn = false;
		// Only the down event of the Back key is consumed and treated as Cancel; any other key
		// returns false so the activity handles it as usual.
		if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_BACK)
		{
			doCancel();
			toReturn = true;
		}
		return toReturn;
	}
}
