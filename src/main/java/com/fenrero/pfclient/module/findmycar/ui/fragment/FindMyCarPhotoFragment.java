package com.fenrero.pfclient.module.findmycar.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A photo of the parking spot, taken with the camera or picked from the library. The photo's Uri
 * is kept in the default SharedPreferences (like the notes), so it is shown again next time until
 * it is cleared.
 */
public class FindMyCarPhotoFragment extends BaseFragment {
	private Button libButton, photoButton, clearButton;
	private ImageView photo_image;
	private Uri contentUri;
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_find_my_car_photo, container, false);
		photo_image = (ImageView) v.findViewById(R.id.findmycar_photo_imageview);
		photoButton = (Button) v.findViewById(R.id.findmycar_photo_take);
		libButton = (Button) v.findViewById(R.id.findmycar_photo_library);
		clearButton = (Button) v.findViewById(R.id.findmycar_photo_clear);
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (savedInstanceState != null) {
			contentUri = savedInstanceState.getParcelable("find_my_car_content_uri");
		}

		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		libButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addYourOwnPhoto();
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearPhoto();
			}
		});

		String saved = sp.getString("find_my_car_photo", "");
		if (!saved.equals("")) {
			showPhoto(Uri.parse(saved));
		} else {
			clearButton.setVisibility(View.GONE);
		}
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("find_my_car_content_uri", contentUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// 1 is takePhoto, whose camera writes to contentUri; 2 is addYourOwnPhoto, whose pick
			// comes back in data.
			Uri photo = null;
			if (requestCode == 1) {
				photo = contentUri;
			} else if (requestCode == 2 && data != null) {
				photo = data.getData();
			}
			if (photo != null) {
				sp.edit().putString("find_my_car_photo", photo.toString()).apply();
				showPhoto(photo);
			}
		}
	}

	/**
	 * Reads the photo (a camera file or a picked image) through the content resolver. A photo
	 * that is gone shows nothing. While a photo is kept, only the clear button is offered.
	 */
	private void showPhoto(Uri photo) {
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(photo);
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			photo_image.setImageBitmap(bmp);
		} catch (IOException e) {
			photo_image.setImageBitmap(null);
		} catch (SecurityException e) {
			photo_image.setImageBitmap(null);
		}
		photo_image.setVisibility(View.VISIBLE);
		photoButton.setVisibility(View.GONE);
		libButton.setVisibility(View.GONE);
		clearButton.setVisibility(View.VISIBLE);
	}

	private void clearPhoto() {
		photo_image.setImageBitmap(null);
		sp.edit().putString("find_my_car_photo", "").apply();
		photoButton.setVisibility(View.VISIBLE);
		libButton.setVisibility(View.VISIBLE);
		clearButton.setVisibility(View.GONE);
	}

	private void addYourOwnPhoto() {
		Intent photoIntent = new Intent(Intent.ACTION_PICK);
		photoIntent.setType("image/*");
		startActivityForResult(photoIntent, 2);
	}

	private void takePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				contentUri = Uri.fromFile(photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
				startActivityForResult(takePictureIntent, 1);
			}
		}
	}

	/**
	 * Create a uniquely named image file in the public pictures directory
	 */
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "CAR_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		storageDir.mkdirs();
		return File.createTempFile(imageFileName, ".jpg", storageDir);
	}
}
