/*
 * First screen of the report flow. It shows a photo taken with the camera or picked from the
 * gallery, and a perpetrator field that a "don't know" box can disable. Taking a photo creates an
 * empty file in the public pictures folder, stores its path, and hands it to the camera. On a
 * successful result the file is announced to the media scanner and decoded into the preview. A
 * gallery pick is shown from its URI and its file path is looked up through MediaStore. Either way
 * the pick buttons are hidden and a clear button is shown until clearPhoto restores them. Next
 * forwards the JSON to the location screen, titled from its "location_title".
 */
package com.fenrero.pfclient.module.issue_reporter.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportProblemPhotoFragment extends BaseFragment {
	private Button nextButton, libButton, photoButton, clearButton;
	/**
	 * Holds the camera output file path or the picked image's path, and an empty string after
	 * clearPhoto. Saved and restored through instance state so it survives the fragment being
	 * recreated while the camera is in front.
	 */
	private String mCurrentPhotoPath;
	private ImageView fraud_image;
	/**
	 * Set only by galleryAddPic and read right after it to decode the camera image.
	 */
	private Uri contentUri;
	private String target;
	private JSONObject json;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start has no saved state, so the path stays null until a photo is taken or
		// picked.
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_report_problem_photo, null);
		TextView perpetrator_textview = (TextView)v.findViewById(R.id.perpetrator_textView);
		final EditText commit_fraud_text = (EditText)v.findViewById(R.id.commit_fraudText);
		CheckBox dont_know_box = (CheckBox)v.findViewById(R.id.dont_know_checkBox);
		fraud_image = (ImageView)v.findViewById(R.id.report_photo_imageview);
		nextButton = (Button)v.findViewById(R.id.photoNextBtn);
		photoButton = (Button)v.findViewById(R.id.takePhotoBtn);
		libButton = (Button)v.findViewById(R.id.libraryPhotoBtn);
		clearButton = (Button)v.findViewById(R.id.clearPhotoBtn);
		Bundle curArguments = this.getArguments();
		if(curArguments != null) {
			target = curArguments.getString("com.fenrero.pfclient.bundle.TARGET");
			try {
				json = new JSONObject(target);
				// A missing key leaves its text empty; only unparsable JSON stops the setup here,
				// leaving the buttons without listeners.
				final String nextTitle = json.optString("location_title");
				nextButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						next(nextTitle);
					}
				});
				String details_header = json.optString("details_perpetrator_header");
				String details_placeholder = json.optString("details_perpetrator_placeholder");
				perpetrator_textview.setText(details_header);
				commit_fraud_text.setHint(details_placeholder);
				
				// Checking the box disables the perpetrator field and unchecking enables it again;
				// its text is kept either way.
				dont_know_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked)  {
							//disable the commit_fraud edittext
							commit_fraud_text.setEnabled(false);
						} else {
							//enable the commit fraud edittext
							commit_fraud_text.setEnabled(true);
						}
					}
				});
				photoButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						//Take Photo
						takePhoto();
					}
				});
				libButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						//Pick a photo from the library
						addYourOwnPhoto();
					}
				});
				clearButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						clearPhoto();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return v;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker returns another result code, so nothing changes and the
		// pick buttons stay visible.
		if(resultCode == Activity.RESULT_OK) {
			// Request code 1 is the one takePhoto uses.
			if(requestCode == 1) { //Taking photo
				// Must run before decoding because it sets contentUri from mCurrentPhotoPath, the
				// file the camera wrote to.
				galleryAddPic();
				// The full file is decoded at its stored size, with no sampling.
				Bitmap bmp = BitmapFactory.decodeFile(contentUri.getPath());
				fraud_image.setImageBitmap(bmp);
				fraud_image.setVisibility(View.VISIBLE);
				fraud_image.requestLayout();
				fraud_image.invalidate();
				// INVISIBLE keeps the buttons' space in the layout while hiding them; clearPhoto
				// later hides the clear button with GONE.
				photoButton.setVisibility(View.INVISIBLE);
				libButton.setVisibility(View.INVISIBLE);
				clearButton.setVisibility(View.VISIBLE);
			} else if(requestCode == 2) { //Choosing from library
				Uri selectedImage = data.getData();
				fraud_image.setImageURI(selectedImage);
				fraud_image.setVisibility(View.VISIBLE);
				fraud_image.requestLayout();
				fraud_image.invalidate();
				// For a picked image the path comes from the MediaStore query, not from a file
				// this class created.
				mCurrentPhotoPath = getRealPathFromURI(selectedImage);
				photoButton.setVisibility(View.INVISIBLE);
				libButton.setVisibility(View.INVISIBLE);
				clearButton.setVisibility(View.VISIBLE);
			}			
		}
	}
	
	private void clearPhoto() {
		fraud_image.setImageBitmap(null);
		fraud_image.invalidate();
		// Clearing leaves the image file on disk and only drops the stored path.
		mCurrentPhotoPath = "";
		photoButton.setVisibility(View.VISIBLE);
		libButton.setVisibility(View.VISIBLE);
		clearButton.setVisibility(View.GONE);
	}
	
	private void addYourOwnPhoto() {
		Intent photoIntent = new Intent(Intent.ACTION_PICK);
		photoIntent.setType("image/*");
		// Code 2 lets onActivityResult tell a gallery pick from a camera result.
		startActivityForResult(photoIntent, 2);
	}
	
	private void takePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
	        // Create the File where the photo should go
	        File photoFile = null;
	        try {
	            photoFile = createImageFile();
	        } catch (IOException ex) {
	            // Error occurred while creating the File
	            Toast.makeText(getActivity(), R.string.error_photo_file, Toast.LENGTH_SHORT).show();
	        }
	        // Continue only if the File was successfully created
	        if (photoFile != null) {
	            // With EXTRA_OUTPUT the camera writes the full image to this file, which is why
	            // onActivityResult reads the file, not the returned intent.
	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
	                    Uri.fromFile(photoFile));
	            startActivityForResult(takePictureIntent, 1);
	        }
	    }
	}
	
	/**
	 * Create a uniquely named image file in the public pictures directory
	 */
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // The timestamp goes down to the second; createTempFile then adds generated characters
	    // before ".jpg", so two shots in the same second still get distinct names.
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    File storageDir = Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES);
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );
	
	    // Recording the path here is what lets onActivityResult find the camera's output, even
	    // across recreation.
	    mCurrentPhotoPath = image.getAbsolutePath();
	    // The scan broadcast is sent from onActivityResult, after the camera has written to the
	    // file.
	    return image;
	}

	private void galleryAddPic() {
	    // The scan request makes the new picture appear in the device's gallery.
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    File f = new File(mCurrentPhotoPath);
	    contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    // Sent through the application context rather than the activity.
	    this.getActivity().getApplicationContext().sendBroadcast(mediaScanIntent);
	}

	private void next(String title) {
		Bundle args = new Bundle();
		args.putString("com.fenrero.pfclient.bundle.TARGET", target);
		BaseFragment frag = new ReportProblemLocationFragment();
		frag.setActionBarTitle(title);
		frag.setArguments(args);
		DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
		parentActivity.showFragmentWithBackstack(frag);
	}
	
	/**
	 * Queries only the DATA column and reads it from the first row; the cursor is closed in
	 * finally whether the read succeeds or throws.
	 */
	private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The result of moveToFirst is not checked, so an empty cursor is not handled here.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }
}
