/*
 * Lets the user build or edit a postcard image, then save it or share it. onCreateView restores a
 * Postcard from the "postcard_json" argument, or builds a default one from PostcardFiles, and
 * wraps it in a PostcardImageView. It then lists edit actions whose listeners open picker dialogs
 * or push child fragments. Each picker changes the one shared postcard and then calls
 * pImageView.updatePostcard to redraw it. Saving renders the view's drawing cache to a JPEG in the
 * public Pictures folder and upserts the postcard's JSON, by ID, into the "postcard_data"
 * preference array. Sharing inserts a PNG into MediaStore and attaches it to an email chooser or
 * to the Twitter app.
 */
package com.fenrero.pfclient.module.postcard.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.ScreenScaledImageListAdapter;
import com.fenrero.pfclient.module.politician2.ui.view.PostcardImageView;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.PFile;
import com.fenrero.pfclient.module.test.data.imp.PostcardFiles;
import com.fenrero.pfclient.util.Postcard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DrawerBaseActivity.FragmentKeyPress through handleKeyDown, which returns true only
 * when it has taken over the back key.
 */
public class PostcardCreateNewFragment extends BaseFragment implements DrawerBaseActivity.FragmentKeyPress {
    /**
     * Mirror of the postcard message, used to prefill the edit dialog; the dialog's Save button
     * updates this field and the postcard together.
     */
    private String text;
    /**
     * The single model that every editor changes; the font and resize fragments receive this same
     * reference through their constructor and setPostcard.
     */
    private Postcard postcard;
    private PostcardImageView pImageView;
    /**
     * Created first in onCreateView because setupDefault and the grab methods all read from it.
     */
    private PostcardFiles pFiles;

    /**
     * The style, stamp and custom-photo lists stay null until first needed; each option listener
     * checks for null and calls the matching grab method before opening its picker.
     */
    private ArrayList<PFile> stylesSrcArray;
    private ArrayList<PFile> stampsSrcArray;
    HashMap<String, ArrayList<PFile>> customPhotos;
    private ArrayList<String> stylesListPath;

    /**
     * Written by both savePostcard and createImageFile, so it holds the path from whichever ran
     * last; galleryAddPic and the camera branch of onActivityResult read it.
     */
    private String mCurrentPhotoPath;

    /**
     * These two request codes only need to differ from each other, so that onActivityResult can
     * tell camera results from library results.
     */
    private static int CAMERA_REQUEST = 98;
    private static int LIBRARY_REQUEST = 99;
    /**
     * The dialog labels are resolved once in onCreateView, so handleKeyDown and savePostcard rely
     * on the view having been created before they run.
     */
    private String btnPositive;
    private String btnNegative;
    private String promptTitle;
    private String promptMessage;
    private String tstResult;

    Set<String> postcardSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would not be invoked, and the share item would
        // never appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_postcard_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int curItemID = item.getItemId();

        // Only the share item is handled here; the return value still comes from super, so this
        // method does not mark the item as consumed.
        if (curItemID == R.id.menu_postcard_sharing) {
            sharePostcard();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.pFiles = new PostcardFiles(this.getActivity().getApplicationContext());
        Bundle curArguments = this.getArguments();
        // Arguments are parsed only while postcard is still null, so if the view is recreated for
        // the same fragment instance, the edits are kept instead of being reloaded from the
        // original JSON.
        if (curArguments != null && this.postcard == null && curArguments.getString("postcard_json") != null) {
            String postcardJSONString = curArguments.getString("postcard_json");
            // If parsing fails, postcard stays null and the default postcard below is used
            // instead.
            try {
                Postcard.PostcardJSON postcardJSON = new Postcard.PostcardJSON(postcardJSONString);
                Postcard argPostcard = new Postcard(postcardJSON);
                this.postcard = argPostcard;
            } catch (JSONException e) {
                // log error
                PLog.log("PostcardCreateNewFragment::onCreateView", "JSONException: " + e);
            }
        }
        if (this.postcard == null) {
            setupDefault();
        }
        // Built only after postcard is guaranteed non-null, because the view draws from it right
        // away.
        pImageView = new PostcardImageView(this.getActivity(), this.postcard);

        postcardSet = new HashSet<String>();
        text = this.postcard.getMessage();

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_new_edit_postcard, null);
        ListView lv = (ListView) layout.findViewById(R.id.new_edit_listView);

        Resources ress = this.getActivity().getApplicationContext().getResources();

        // The order of the add calls sets the row order; DetailItemClickListener maps the tapped
        // position back to the ListOption and calls its doClick.
        ArrayList<ListOption> options = new ArrayList<ListOption>();
        options.add(new ListOption(ress.getString(R.string.postcard_edit_menu_button_theme), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The first tap loads the style list; later taps reuse the cached list.
            	if(stylesSrcArray == null)
            		grabStyles();
            	changeTheme();
            	
            	EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            	easyTracker.send(MapBuilder.createEvent("act_postcard", "sub_choose_style", null, null).build());
            }
        }));

        options.add(new ListOption(ress.getString(R.string.postcard_edit_menu_button_message), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postcardMessage();
                EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            	easyTracker.send(MapBuilder.createEvent("act_postcard", "sub_choose_text", null, null).build());
            }
        }));

        options.add(new ListOption(ress.getString(R.string.postcard_edit_menu_button_stamp), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(stampsSrcArray == null)
            		grabStamps();
            	changeStamp();
            	
            	EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            	easyTracker.send(MapBuilder.createEvent("act_postcard", "sub_choose_stamp", null, null).build());
            }
        }));

        // The custom photo map is loaded once, and changeLeftPicture builds one row per map entry
        // from it.
        options.add(new ListOption(ress.getString(R.string.postcard_edit_menu_button_photo_custom), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(customPhotos == null)
            		grabCustomPhotos();
            	changeLeftPicture();
            	
            	EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            	easyTracker.send(MapBuilder.createEvent("act_postcard", "sub_choose_image", null, null).build());
            }
        }));

        options.add(new ListOption(ress.getString(R.string.postcard_edit_menu_button_modify), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	resizePhoto();
            	EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            	easyTracker.send(MapBuilder.createEvent("act_postcard", "sub_resize_image", null, null).build());
            }
        }));
        
        options.add(new ListOption(ress.getString(R.string.postcard_edit_menu_button_change_font), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	changeFont();
            }
        }));

        // galleryAddPic runs only if savePostcard finished without throwing, because it needs the
        // mCurrentPhotoPath that savePostcard sets.
        options.add(new ListOption(ress.getString(R.string.postcard_edit_menu_button_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				try {
					savePostcard();
					galleryAddPic();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }));

        // ArrayAdapter shows each row using ListOption.toString, which returns the title.
        ArrayAdapter<ListOption> adapter = new ArrayAdapter<ListOption>(this.getActivity(), R.layout.drawer_list_item, options);
        lv.setAdapter(adapter);

        // The image view fills the frame's width and takes its own height.
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pImageView.setLayoutParams(lParams);
		FrameLayout parent = (FrameLayout) layout.findViewById(R.id.postcard_frame);
		parent.addView(pImageView);
        
        lv.setOnItemClickListener(new DetailItemClickListener());

        btnPositive = this.getActivity().getApplicationContext().getResources().getString(R.string.stock_yes);
        btnNegative = this.getActivity().getApplicationContext().getResources().getString(R.string.stock_no);
        promptTitle = this.getActivity().getApplicationContext().getResources().getString(R.string.postcard_prompt_back_title);
        promptMessage = this.getActivity().getApplicationContext().getResources().getString(R.string.postcard_prompt_back_message);
        tstResult = this.getActivity().getApplicationContext().getResources().getString(R.string.postcard_prompt_saved_success);
        return layout;
    }
    
    private void changeFont(){
    	// Pushes a child fragment that edits the same postcard object onto the back stack; the
    	// string used for the menu row doubles as its action bar title.
    	PostcardChangeFontFragment frag = new PostcardChangeFontFragment(postcard);
		DrawerBaseActivity parentActivity = (DrawerBaseActivity) this.getActivity();
		String fntString = getActivity().getResources().getString(R.string.postcard_edit_menu_button_change_font);
		frag.setActionBarTitle(fntString);
		frag.setPostcard(this.postcard);
		parentActivity.showFragmentWithBackstack(frag);
    }
    
    /**
     * Renders the current view into its drawing cache and inserts that bitmap into MediaStore
     * under the title "<millis>_postcard.png", returning the content URI. The cache is not
     * released here; sharePostcard calls destroyDrawingCache after each share.
     */
    private Uri getImageUri() throws FileNotFoundException{
    	this.pImageView.buildDrawingCache();
    	Bitmap postcard = this.pImageView.getDrawingCache();
    	long timestamp = System.currentTimeMillis();
    	String path = MediaStore.Images.Media.insertImage(this.getActivity().getContentResolver(), 
    			postcard, timestamp + "_postcard.png", null);
    	return Uri.parse(path);
    }

    /**
     * The bitmap is JPEG-encoded at quality 40 in memory and then written to
     * Pictures/yyyyMMdd_HHmmss_postcard.jpg. A second save within the same second reuses that
     * name, and the stream overwrites the file.
     */
    private void savePostcard() throws IOException {
		this.pImageView.buildDrawingCache();
		Bitmap postcard = this.pImageView.getDrawingCache();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		postcard.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File f = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
						+ File.separator + timeStamp + "_postcard.jpg");

		f.createNewFile();
		FileOutputStream fo = new FileOutputStream(f);

		fo.write(bytes.toByteArray());
		fo.close();
		// Recorded so that galleryAddPic, called right after by the Save row, can broadcast this
		// exact file.
		this.mCurrentPhotoPath = f.getAbsolutePath();
		if (f != null) {
			// The postcard's JSON is stored, and the toast shown, only after the image file has
			// been written.
			storePostcard();
			Toast.makeText(this.getActivity(), tstResult,
					Toast.LENGTH_LONG).show();
		}
		// Releases the cached bitmap built at the start of this method.
		this.pImageView.destroyDrawingCache();
    }

    /**
     * Broadcasts the media scanner action with the file's URI so gallery apps list the new image;
     * mCurrentPhotoPath must be non-null, because new File(null) throws.
     */
    private void galleryAddPic() {
		Intent mediaScanIntent = new Intent(
				"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		File f = new File(this.mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.getActivity().getApplicationContext().sendBroadcast(mediaScanIntent);
	}
    
    /**
     * The stored value defaults to "", and new JSONArray("") throws, so missing or unparseable
     * data leaves an empty array; that array, plus this postcard, then replaces the stored value.
     */
    public void storePostcard() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		SharedPreferences.Editor editor = sp.edit();

		String jsonString = sp.getString("postcard_data", "");
		JSONArray postcards = new JSONArray();
		try {
			postcards = new JSONArray(jsonString);
		} catch (JSONException e) {
		}
		
		// An ID of -1 or below marks a postcard that has never been stored. It gets
		// currentTimeMillis as its ID and is appended. Because the ID is now set, a later save of
		// the same instance takes the replace branch instead of appending a duplicate.
		if(this.postcard.getID() <= -1){
			// This is a newly minted postcard since there isn't an ID
			// Append it to the end of the stored array
			long timestamp = System.currentTimeMillis();
			this.postcard.setID(timestamp);
			try {
				Postcard.PostcardJSON pJson = new Postcard.PostcardJSON(this.postcard);
				postcards.put(pJson);
			} catch (JSONException e) { }
		}
		else{
			// Editing Postcard - we need to replace the one with our ID with this one...
			JSONArray tempArray = new JSONArray();
			// The array is rebuilt so that entries with a matching ID are swapped for the current
			// postcard. Entries that fail to parse are dropped, and if no ID matches, this
			// postcard is not added at all.
			for(int i = 0; i < postcards.length(); i++){
				try {
					JSONObject curObject = postcards.getJSONObject(i);
					Postcard.PostcardJSON pJson = new Postcard.PostcardJSON(curObject);
					if(pJson.getID() == this.postcard.getID()){
						pJson = new Postcard.PostcardJSON(this.postcard);
					}
					tempArray.put(pJson);
				} catch (JSONException e) {}
			}
			postcards = tempArray;
		}
		
		// Only "postcard_data" is replaced; other keys in the default preferences stay.
		editor.putString("postcard_data", postcards.toString());
		// commit writes synchronously before returning, so the stored list is up to date as soon
		// as storePostcard ends.
		editor.commit();
	}

    /**
     * Fills every visual field from the PostcardFiles defaults; the text is black with typeface 0
     * at size 20f. The ID is left to Postcard's constructor, which the save path expects to be -1
     * or below for a new card.
     */
    private void setupDefault() {
        this.postcard = new Postcard();
        this.postcard.setPhoto(pFiles.getDefaultImage());
        this.postcard.setTheme(pFiles.getDefaultStyle());
        this.postcard.setBackground(pFiles.getBackgroundImage());
        this.postcard.setStamp(pFiles.getDefaultStamp());
        this.postcard.setPostage(pFiles.getPostmarkSquare());
        this.postcard.setText_color(Color.BLACK);
        this.postcard.setText_typeface(0);
        this.postcard.setText_size(20f);
    }

    public void updatePostcardImageView() {
        if (pImageView != null) {
        }
    }

    /**
     * Dialog positions follow sharingOptions: 0 is email and 1 is Twitter. Both branches release
     * the drawing cache that getImageUri left built, and only the Twitter branch logs an analytics
     * event.
     */
    private void sharePostcard() {
        String optEmail = this.getActivity().getApplicationContext().getResources().getString(R.string.stock_email);
        String optTwitter = this.getActivity().getApplicationContext().getResources().getString(R.string.stock_twitter);
        final String[] sharingOptions = {optEmail, optTwitter};

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_list_item_1, sharingOptions);
        String btnNegative = this.getActivity().getApplicationContext().getResources().getString(R.string.stock_cancel);
        builder.setNegativeButton(btnNegative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                if (pos == 0) {
                    emailShare();
                    pImageView.destroyDrawingCache();
                } else if (pos == 1) {
                    twitterShare();
                    EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
                	easyTracker.send(MapBuilder.createEvent("act_postcard", "sub_upload_twitter_picture", null, null).build());
                    pImageView.destroyDrawingCache();
                }
            }
        });
        builder.show();
    }

    /**
     * Fills a mailto intent with an empty address, so the user types the recipient. The app name
     * fills the format specifier in the subject resource.
     */
    private void emailShare() {
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(this.getActivity());
		String fmtMessage = cio.postcard_email_text;
		String fmtSubject = this.getActivity().getApplicationContext().getResources().getString(R.string.postcard_share_email_subject);
		String ttlChooser = this.getActivity().getApplicationContext().getResources().getString(R.string.stock_email);
		String address = "";
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
		email.putExtra(Intent.EXTRA_SUBJECT, String.format(fmtSubject, this.getString(R.string.app_name)));
		// fromHtml runs twice, so escaped markup becomes real styling: "&lt;b&gt;Hi&lt;/b&gt;"
		// turns into the text "<b>Hi</b>" on the inner pass and into a bold "Hi" on the outer
		// pass.
		email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Html.fromHtml(fmtMessage).toString()));
		try {
			// If getImageUri throws, the mail is still offered, just without the image attached.
			email.putExtra(Intent.EXTRA_STREAM, this.getImageUri());
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
      	
		Intent i = Intent.createChooser(email, ttlChooser);
		// The chooser is started with FLAG_ACTIVITY_NEW_TASK added to its flags.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

}

    private void twitterShare() {
        // Inserts the app name into the tweet text resource, in the same way emailShare builds its
        // subject.
        String formatMessage = this.getActivity().getApplicationContext().getResources().getString(R.string.postcard_share_twitter_message);
        String errorTwitter = this.getActivity().getApplicationContext().getResources().getString(R.string.error_twitter_app_not_installed);
        String message = String.format(formatMessage, this.getString(R.string.app_name));
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);

        tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
			tweetIntent.putExtra(Intent.EXTRA_STREAM, this.getImageUri());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        // The type is set before queryIntentActivities because the query matches handlers by
        // action and type.
        tweetIntent.setType("text/plain");
        PackageManager packManager = this.getActivity().getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;
        // Picks the first matching activity whose package name starts with com.twitter.android and
        // makes the intent explicit for it; if none is found, only a toast is shown.
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }

        if (resolved) {
            startActivity(tweetIntent);
        } else {
            Toast.makeText(this.getActivity(), errorTwitter, Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Lists a camera row, a library row, and then one CustomListOption per entry of customPhotos,
     * titled by the map key. HashMap iteration order is unspecified, so the custom rows may appear
     * in any order. customPhotos must be loaded first, which the option listener ensures.
     */
    private void changeLeftPicture() {

        ArrayList<ListOption> options = new ArrayList<ListOption>();

        options.add(new ListOption(this.getActivity().getApplicationContext().getResources().getString(R.string.postcard_edit_menu_button_photo_camera), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhotoWithCamera();
                EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            	easyTracker.send(MapBuilder.createEvent("act_postcard", "sub_choose_image", null, null).build());
            }
        }));
        options.add(new ListOption(this.getActivity().getApplicationContext().getResources().getString(R.string.postcard_edit_menu_button_photo_library), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addYourOwnPhoto();
                EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
            	easyTracker.send(MapBuilder.createEvent("act_postcard", "sub_choose_image", null, null).build());
            }
        }));

        for (Map.Entry<String, ArrayList<PFile>> m : customPhotos.entrySet()) {
            ListOption curOption = new CustomListOption(m.getKey(), m.getValue());
            options.add(curOption);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        builder.setNegativeButton(this.getActivity().getApplicationContext().getResources().getString(R.string.stock_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        ArrayAdapter<ListOption> adapter = new ArrayAdapter<ListOption>(this.getActivity().getBaseContext(), android.R.layout.simple_list_item_1, options);

        // The tapped item is read back from the dialog's own list adapter and gets doClick(null).
        // The camera and library listeners ignore the view, and CustomListOption opens a second
        // image dialog.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                final AlertDialog curDialog = (AlertDialog) dialog;
                ListView list = curDialog.getListView();
                ListAdapter adapter = list.getAdapter();
                Object object = adapter.getItem(pos);

                if (object != null) {
                    ListOption curOption = (ListOption) object;
                    curOption.doClick(null);
                }

            }
        });
        builder.show();
    }

    private void changeStamp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        String btnNegative = this.getActivity().getApplicationContext().getResources().getString(R.string.stock_cancel);
        // The adapter is built on stampsSrcArray itself, so a dialog position indexes the same
        // element below; the list must be loaded before this method runs.
        ScreenScaledImageListAdapter adapter = new ScreenScaledImageListAdapter(this.getActivity().getBaseContext(), stampsSrcArray);
        builder.setNegativeButton(btnNegative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // The chosen stamp is set on the shared postcard, and the view is redrawn at once.
                PFile stamp = stampsSrcArray.get(pos);
                postcard.setStamp(stamp);
                pImageView.updatePostcard(postcard);
            }
        });
        builder.show();
    }

    private void changeTheme() {
        String btnNegative = this.getActivity().getApplicationContext().getResources().getString(R.string.stock_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // Works like changeStamp, but for styles: the position maps into stylesSrcArray, which
        // grabStyles must have filled.
        ScreenScaledImageListAdapter adapter = new ScreenScaledImageListAdapter(this.getActivity().getBaseContext(), stylesSrcArray);
        builder.setNegativeButton(btnNegative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                PFile theme = stylesSrcArray.get(pos);
                postcard.setTheme(theme);
                pImageView.updatePostcard(postcard);
            }
        });
        builder.show();
    }

    /**
     * Prefills an EditText with the current text. Save stores the edited string both in the text
     * field and in the postcard and redraws; Cancel changes neither.
     */
    private void postcardMessage() {
        String pmtTitle = this.getActivity().getApplicationContext().getResources().getString(R.string.postcard_prompt_message_edit_title);
        String btnPositive = this.getActivity().getApplicationContext().getResources().getString(R.string.stock_save);
        String btnNegative = this.getActivity().getApplicationContext().getResources().getString(R.string.stock_cancel);

        AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivity());

        alert.setTitle(pmtTitle);

        // Set an EditText view to get user input
        final EditText input = new EditText(this.getActivity());
        input.setText(this.text);
        // Multi-line, long-message text input, so line breaks in the message can be typed.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        alert.setView(input);

        alert.setPositiveButton(btnPositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                text = input.getText().toString();
                postcard.setMessage(text);
                pImageView.updatePostcard(postcard);
            }
        });

        alert.setNegativeButton(btnNegative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();

    }

    /**
     * Each grab method is called only while its field is null, so the lists are loaded once per
     * fragment instance.
     */
    private void grabCustomPhotos() {
        customPhotos = pFiles.getCustomImages();
    }

    private void grabStamps() {
        this.stampsSrcArray = pFiles.getStampImages();
    }

    private void grabStyles() {
        this.stylesSrcArray = pFiles.getStyleImages();

    }

    /**
     * Pushes the resize fragment onto the back stack with the same postcard object, as changeFont
     * does.
     */
    public void resizePhoto() {
        String titleModify = this.getActivity().getApplicationContext().getResources().getString(R.string.postcard_modify_title);
        PostcardResizeImageFragment frag = new PostcardResizeImageFragment(postcard);
        DrawerBaseActivity parentActivity = (DrawerBaseActivity) this.getActivity();
        frag.setActionBarTitle(titleModify);
        frag.setPostcard(this.postcard);
        parentActivity.showFragmentWithBackstack(frag);
    }

    // CUSTOM OBJECT TYPES
    public class DetailItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {
            ArrayAdapter<?> adapter = (ArrayAdapter<?>) parent.getAdapter();
            if (adapter.getItem(pos) != null) {
                ListOption curOption = (ListOption) adapter.getItem(pos);
                curOption.doClick(view);
            }
        }
    }

    // Handle Items on list
    public class ListOption {
        private Object object;
        private String title;
        private View.OnClickListener listener;

        public ListOption(String title, View.OnClickListener l) {
            this.title = title;
            listener = l;
        }

        public void setObject(Object o) {
            object = o;
        }

        public Object getObject() {
            return object;
        }

        /**
         * Forwards to the listener, which must be non-null; CustomListOption passes null and so
         * overrides this method.
         */
        public void doClick(View v) {
            listener.onClick(v);
        }

        @Override
        public String toString() {
            return title;
        }

    }

    /**
     * Represents one named group of PFiles. Tapping it opens an image dialog over that group, and
     * the chosen file becomes the postcard photo.
     */
    public class CustomListOption extends ListOption {
        private ArrayList<PFile> pfiles;

        public CustomListOption(String s, ArrayList<PFile> p) {
            super(s, null);
            pfiles = p;
        }

        @Override
        public void doClick(View v) {
            // set photo to pfile
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            ScreenScaledImageListAdapter adapter = new ScreenScaledImageListAdapter(getActivity().getBaseContext(), pfiles);

            builder.setNegativeButton(getActivity().getApplicationContext().getResources().getString(R.string.stock_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int pos) {

                    final AlertDialog curDialog = (AlertDialog) dialog;
                    ListView list = curDialog.getListView();
                    ListAdapter adapter = list.getAdapter();
                    // Items in this adapter are the PFiles from pfiles, so the cast below matches
                    // what the adapter was built with.
                    Object object = adapter.getItem(pos);

                    if (object != null) {
                        PFile pfile = (PFile) object;
                        postcard.setPhoto(pfile);
                        pImageView.updatePostcard(postcard);
                    }

                }
            });
            builder.show();
        }
    }

    /**
     * Launches the camera only if some activity can handle the capture intent and createImageFile
     * succeeds; otherwise nothing happens. EXTRA_OUTPUT tells the camera to write into that file,
     * whose path onActivityResult then reads.
     */
    public void takePhotoWithCamera() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(this.getActivity().getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {

			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, CAMERA_REQUEST);
			}
		}
	}
    
    /**
     * createTempFile adds generated characters between the "JPEG_yyyyMMdd_HHmmss_" prefix and
     * ".jpg", so two captures in the same second still get distinct files. The path is stored in
     * mCurrentPhotoPath for the camera result.
     */
    private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
		);

		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

    /**
     * The picked image's URI comes back in onActivityResult under LIBRARY_REQUEST.
     */
    public void addYourOwnPhoto() {
		Intent photoIntent = new Intent(Intent.ACTION_PICK);
		photoIntent.setType("image/*");
		startActivityForResult(photoIntent, LIBRARY_REQUEST);
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is acted on, so a cancelled capture or pick leaves the photo unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAMERA_REQUEST) {
				// The camera wrote into the file named by mCurrentPhotoPath; it is broadcast to
				// the scanner and then wrapped as the new photo.
				if (mCurrentPhotoPath != null) galleryAddPic();
				postcard.setPhoto(new PFile(mCurrentPhotoPath, 4));
				pImageView.updatePostcard(postcard);
			} else if (requestCode == LIBRARY_REQUEST) {
				// The library result keeps the content URI string rather than a file path.
				Uri selectedImage = data.getData();
				postcard.setPhoto(new PFile(selectedImage.toString(), 3));
				pImageView.updatePostcard(postcard);
			}
		}
	}

	/**
	 * On back-key ACTION_DOWN it shows a dialog and returns true, taking over the key; any other
	 * key or action returns false. Yes saves and then pops the back stack, but stays on screen if
	 * the save throws; No pops without saving.
	 */
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean toReturn = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
					builder.setTitle(this.promptTitle);
					builder.setMessage(this.promptMessage);
					builder.setPositiveButton(this.btnPositive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Saving
								savePostcard();
								FragmentManager fm = getFragmentManager();
								fm.popBackStackImmediate();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
					builder.setNegativeButton(this.btnNegative, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FragmentManager fm = getFragmentManager();
		 	                fm.popBackStackImmediate();
						}
					});
					builder.show();
					toReturn = true;
				}
				break;
				
			}
		}

		return toReturn;
	}
}
