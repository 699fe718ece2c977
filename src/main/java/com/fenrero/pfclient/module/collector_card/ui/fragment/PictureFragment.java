/*
 * Lets the user set, replace, rotate or clear the photo of one collector card, storing images
 * through CardCacheManager under the target's identifier. The camera and gallery buttons each
 * start an external activity with its own request code. onActivityResult copies the returned image
 * into the cache and points the card at that cache location. Rotation rewrites the cached image
 * and reloads the preview. Every change calls setPhotoChanged(true) on the card. onResume reloads
 * the preview from the card's current photo source, which is how a captured or picked image
 * appears once the external activity returns.
 */
package com.fenrero.pfclient.module.collector_card.ui.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.collector_card.data.CardCacheManager;
import com.fenrero.pfclient.module.collector_card.data.CollectorCard;
import com.fenrero.pfclient.module.collector_card.data.CollectorCardTarget;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.view.MultiButtonActionBarView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureFragment extends BaseFragment {

    private CollectorCardTarget cTar;
    /**
     * Absolute path of the file the camera app was asked to write to; openCamera sets it before
     * launching and onActivityResult reads it back.
     */
    private String pictureSrc = null;
    /**
     * The two request codes let onActivityResult tell a camera result from a gallery pick.
     */
    private static int CAMERA_REQUESTCODE = 451;
    private static int LIBRARY_REQUESTCODE = 452;
    private ImageView pictureView;
    private CollectorCard card;

    public PictureFragment(CollectorCard card, CollectorCardTarget cTar) {
        this.card = card;
        this.cTar = cTar;
    }

    @Override
    public void onResume() {
        super.onResume();
        CardCacheManager cm = new CardCacheManager(getActivity(), cTar.identifier);
        // If the cache gives no bitmap, the preview keeps what it already shows, for example the
        // empty image left by doClear.
        Bitmap curPic = cm.loadBitmapFromCache(card.getPhotoSrc());
        if (curPic != null) {
            pictureView.setImageBitmap(curPic);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View toReturn = inflater.inflate(R.layout.fragment_collectorcard_picture, null);

        MultiButtonActionBarView action_bar = new MultiButtonActionBarView(getActivity());
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        action_bar.setLayoutParams(lParams);

        String cnlString = getActivity().getResources().getString(R.string.stock_done);
        action_bar.addButton(cnlString, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getFragmentManager();
                // Done only pops the back stack; the edits were already made directly on the card
                // object.
                fm.popBackStack();
            }
        });

        action_bar.attach();

        pictureView = (ImageView) toReturn.findViewById(R.id.fragment_collectorcard_picture_preview);

        Button cameraBtn = (Button) toReturn.findViewById(R.id.fragment_collectorcard_picture_camera);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        Button galleryBtn = (Button) toReturn.findViewById(R.id.fragment_collectorcard_picture_gallery);
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        Button clearBtn = (Button) toReturn.findViewById(R.id.fragment_collectorcard_picture_clear);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClear();
            }
        });

        Button rotLeftBtn = (Button) toReturn.findViewById(R.id.fragment_collectorcard_picture_rotate_left);
        rotLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardCacheManager cm = new CardCacheManager(getActivity(), cTar.identifier);
                // The left button rotates the cached file by -90 and the right button by 90. The
                // card is then flagged as changed, and the bitmap is reloaded from the cache so
                // the preview matches the rewritten file.
                cm.rotateCacheImage(card.getPhotoSrc(), -90);

                card.setPhotoChanged(true);

                Bitmap curPic = cm.loadBitmapFromCache(card.getPhotoSrc());
                if (curPic != null) {
                    pictureView.setImageBitmap(curPic);
                }
            }
        });

        Button rotRightBtn = (Button) toReturn.findViewById(R.id.fragment_collectorcard_picture_rotate_right);
        rotRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardCacheManager cm = new CardCacheManager(getActivity(), cTar.identifier);
                // Same steps as the left button, with +90 instead of -90.
                cm.rotateCacheImage(card.getPhotoSrc(), 90);

                card.setPhotoChanged(true);

                Bitmap curPic = cm.loadBitmapFromCache(card.getPhotoSrc());
                if (curPic != null) {
                    pictureView.setImageBitmap(curPic);
                }
            }
        });

        return toReturn;
    }

    public void updateCard() {
    }

    public void doClear() {

        // The source is set to null and a change is still flagged, so the card records a removed
        // photo rather than an unchanged one. The preview is emptied directly.
        card.setPhotoSrc(null);
        card.setPhotoChanged(true);
        pictureView.setImageBitmap(null);
    }

    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The capture is launched only when some activity can handle the intent; otherwise the tap
        // has no effect.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                // If the file cannot be created, a toast is shown and photoFile stays null, so the
                // camera is not started.
                Toast.makeText(getActivity(), R.string.error_photo_file, Toast.LENGTH_SHORT).show();
            }

            if (photoFile != null) {
                // The path is stored before launching because the camera branch of
                // onActivityResult reads the image from this path, not from the result intent.
                pictureSrc = photoFile.getAbsolutePath();
                // EXTRA_OUTPUT asks the camera app to write the full image to photoFile, passed as
                // a file URI built by Uri.fromFile.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, CAMERA_REQUESTCODE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The file goes in the shared public Pictures directory, so the original photo also exists
        // outside the card cache.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    public void openGallery() {
        Intent photoIntent = new Intent(Intent.ACTION_PICK);
        photoIntent.setType("image/*");
        startActivityForResult(photoIntent, LIBRARY_REQUESTCODE);
    }

    private void galleryAddPic(String photo_path) {
        // Asks the media scanner to index the file, so the new photo shows up in gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photo_path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().getApplicationContext().sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and the card stays unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUESTCODE) {
                // A missing or empty path skips the camera result. The card only takes the cached
                // copy when copyCameraResultToCache returns a non-empty location.
                if (pictureSrc != null && !pictureSrc.isEmpty()) {
                    // Register the taken photo with the media scanner
                    galleryAddPic(pictureSrc);
                    CardCacheManager cacheManager = new CardCacheManager(getActivity(), cTar.identifier);
                    String cache_loc = cacheManager.copyCameraResultToCache(pictureSrc);
                    if (cache_loc != null && !cache_loc.isEmpty()) {
                        card.setPhotoSrc(cache_loc);
                        card.setPhotoChanged(true);
                    }
                }
            } else if (requestCode == LIBRARY_REQUESTCODE) {
                Uri selectedImage = data.getData();
                CardCacheManager cm = new CardCacheManager(getActivity(), cTar.identifier);
                // The picked URI is passed as a string to the cache copy. A null cache name leaves
                // the card as it was, but unlike the camera branch, an empty name is not rejected.
                String cacheName = cm.copyFromLibrary(selectedImage.toString());
                if (cacheName != null) {
                    card.setPhotoSrc(cacheName);
                    card.setPhotoChanged(true);
                }
            }
        }
    }
}
