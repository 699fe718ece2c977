/*
 * Hosts the main screen: a navigation drawer whose items come from the configuration JSON, a
 * fragment container that shows the selected content, and an optional rotating ad banner inside
 * the drawer. onCreate builds the drawer and its toggle, starts the banner and loads the top-level
 * buttons. On first creation it also adds the root fragment and may launch a one-time intro video,
 * and it then dispatches launch extras from push or geofence notifications. A drawer pick is
 * stored by the click listener and acted on in onDrawerClosed through handleClick, which hands the
 * button to CBDelegator. The show and pop methods manage the back stack over the base_content
 * container, curFragment receives key presses, and the static startedInstance and tempSettings let
 * other code reach the started activity and share values.
 */
package com.fenrero.pfclient.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.authentication.AuthenticationActivity;
import com.fenrero.pfclient.core.data.ComponentTextPropertyObject;
import com.fenrero.pfclient.core.data.ListComponentObject;
import com.fenrero.pfclient.core.data.handlers.PushNotificationDelegator;
import com.fenrero.pfclient.core.navigation.ContentViewActivity;
import com.fenrero.pfclient.core.navigation.ContentViewManager;
import com.fenrero.pfclient.core.ui.ThemedListAdapter;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.ButtonManager;
import com.fenrero.pfclient.module.politician2.data.CBDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.data.ImageManager;
import com.fenrero.pfclient.module.politician2.data.JSONManager;
import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.view.PFSlidingDrawer;
import com.fenrero.pfclient.module.politician2.ui.view.StretchImageView;
import com.fenrero.pfclient.module.pushnotification.ExtrasObject;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.ImageObject;
import com.fenrero.pfclient.module.test.data.imp.ImagelistObject;
import com.fenrero.pfclient.module.test.data.imp.SecretWordObject;
import com.fenrero.pfclient.module.test.data.imp.properties.ColorQuad;
import com.fenrero.pfclient.util.geofence.LocationEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawerBaseActivity extends ContentViewActivity {
	private CharSequence barTitle;
	/**
	 * Items currently shown in the drawer list; setButtonList replaces them as a whole whenever
	 * the user moves into or out of a submenu.
	 */
	private ArrayList<CMSButton> buttonList;
	private ListView drawerList;
	private LinearLayout linearLayout;
	private DrawerLayout drawerLayout;
	private LinearLayout navTab;
	/**
	 * Recreated on every updateDrawerMenu call, so a pick stored on an earlier listener is dropped
	 * whenever the list is rebuilt; onDrawerClosed always reads the current one.
	 */
	private DrawerItemClickListener drawerClickListener;
	// NOT-STATIC
	public ContentViewManager contentViewManager;
	private ActionBarDrawerToggle drawerToggle;
	// DELEGATION PLACES TO PUT STATIC ACTIVITY HERE
	public static DrawerBaseActivity startedInstance;
	private StretchImageView image_view;
	// ROTATING
	private Runnable rotating_runnable;
	/**
	 * Created in rotatingBanner on the thread running onCreate, so banner updates run on the UI
	 * thread; it stays null when no banner list is configured or its interval is -1, which
	 * onDestroy checks.
	 */
	private Handler rotating_handler;
	private int bannerInterval;
	/**
	 * Index of the next banner to show, kept within 0..banners.length-1 by the wrap in
	 * setRotatingImage.
	 */
	private int bannerIndex;
	private ImageObject[] banners;
	/**
	 * Banner currently on screen; the ad click listener reads this field at tap time rather than a
	 * captured copy.
	 */
	private ImageObject curImage;
	// COVER
	private View blank;
	// HEAD OF DRAWER MENU
	private CMSButton rootButton;
	/**
	 * Set only on first creation; after a restore it stays null, so resetToMain then attaches
	 * nothing.
	 */
	private BaseFragment rootFragment;
	/**
	 * Process-wide key/value store that onCreate replaces with an empty map, so values set before
	 * or during an earlier instance are lost each time the activity is created.
	 */
	public static HashMap<String, Object> tempSettings = null;
	
	
	/**
	 * Last button navigated to directly; handleClick sets it only on the path that skips the
	 * secret-word dialog.
	 */
	public CMSButton curButton;

	/**
	 * Returns defValue when the map has not been created yet or lacks the key; a key stored with a
	 * null value returns null, not defValue.
	 */
	public static Object getTempSetting(String key, Object defValue) {
		Object toReturn = defValue;
		if (tempSettings != null) {
			if (tempSettings.containsKey(key)) {
				toReturn = tempSettings.get(key);
			}
		}
		return toReturn;
	}

	/**
	 * The value is silently dropped until onCreate has created the map.
	 */
	public static void setTempSetting(String key, Object value) {
		if (tempSettings != null) {
			tempSettings.put(key, value);
		}
	}

	/**
	 * Fragment that receives key presses in onKeyDown; most show methods set it, while hershey,
	 * popFragment and the other pop methods leave it unchanged.
	 */
	public BaseFragment curFragment;

	/**
	 * Optional interface for fragments that want to consume key events before the activity does.
	 */
	public interface FragmentKeyPress {
		public boolean handleKeyDown(int keyCode, KeyEvent event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handleKeyDown;
		BaseFragment myFragment = curFragment;
		// When the fragment implements the interface its result is final and super.onKeyDown is
		// not called, so any default key handling must be done by the fragment itself.
		if (myFragment != null && FragmentKeyPress.class.isInstance(myFragment)) {
			FragmentKeyPress fkp = (FragmentKeyPress) myFragment;
			handleKeyDown = fkp.handleKeyDown(keyCode, event);
		} else {
			handleKeyDown = super.onKeyDown(keyCode, event);
		}
		return handleKeyDown;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenrero.pfclient.core.navigation.ContentViewActivity#onCreate
	 * (android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tempSettings = new HashMap<String, Object>();
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_drawer_base);
		// The manager is bound to the same base_content container that the fragment methods add
		// and replace into.
		contentViewManager = new ContentViewManager(this, R.id.base_content);
		// HEAD OF BUTTON LIST
		rootButton = null;
		// DEFINE/GET DRAWER ITEMS
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		linearLayout = (LinearLayout) findViewById(R.id.linear_drawer);
		navTab = (LinearLayout) findViewById(R.id.drawer_nav_container);
		drawerList = (ListView) linearLayout.findViewById(R.id.drawer_list);
		image_view = (StretchImageView) linearLayout
				.findViewById(R.id.drawer_image);
		barTitle = getTitle();
		// The toggle links the action bar home icon to the drawer; both callbacks refresh the
		// options menu so onPrepareOptionsMenu runs again with the new drawer state.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu();
				// Navigation for a picked item waits until the drawer has finished closing. Only
				// non-submenu items close the drawer, so handleClick only sees those. handleClick
				// ignores a null button. The pick is used once: closing the drawer later without a
				// new pick opens nothing.
				handleClick(drawerClickListener.clickedButton);
				drawerClickListener.clickedButton = null;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}
		};
		// ASSIGN DRAWER
		drawerLayout.setDrawerListener(drawerToggle);
		// HOME
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Home must be enabled for the icon tap to reach onOptionsItemSelected, where the toggle
		// consumes it.
		getActionBar().setHomeButtonEnabled(true);
		// ROTATE
		rotatingBanner();
		// BUTTON LIST
		JSONObject curJSON = JSONManager.getJSON(getApplicationContext());
		// Top-level drawer items; rootButton is null at this point, so updateDrawerMenu hides the
		// nav tab.
		ArrayList<CMSButton> bList = ButtonManager.getButtonsListForDisplay(this,curJSON);
		setButtonList(bList);
		// Only on first creation: after recreation the fragment manager restores the fragments
		// itself, and adding the root again would put a second copy in the container.
		if (savedInstanceState == null) {
			ClientInfoObject ci_obj = ClientInfoObject.initFromJSONManager(getApplicationContext());
			//  INSTANTIATE FIRST FRAGMENT OBJ
			rootFragment = ButtonDelegator.fragmentForMain(curJSON,getApplicationContext());
			//  SHOW IT
			showFragmentAsRoot(rootFragment);
			Integer promptLimit = ci_obj.sli_num_times_to_prompt_user .intValue();

			Integer contestLimit = ci_obj.contest_num_times_to_prompt_user.intValue();
			Integer promptCount = ci_obj.contest_num_times_to_prompt_user .intValue();
			boolean showSLI = false;
			boolean useSLI = ci_obj.use_sli_for_social;
			boolean allowInfinite = ci_obj.contest_allow_infinite_entries_per_contest;
			// Contest state is evaluated only with a network connection and when social login is
			// configured. With the contest disabled showSLI is set at once; otherwise it is set
			// when the user already entered and repeat entries are off, or when the stored prompt
			// count reached the contest limit.
			if (isOnline() && useSLI == true) {
				getResources().getString(R.string.gigya_api_key);
				String FB_ID = getResources().getString(R.string.facebook_app_id);
				// The Facebook app-events activation is skipped when the configured app id string
				// is null or empty.
				if (FB_ID != null && FB_ID.isEmpty() == false) {
					AppEventsLogger.activateApp(getApplicationContext(),FB_ID);
				}
				// The contest survey id, turned into a string, is the key under which the stored
				// contest state is read.
				Integer surveyId = ci_obj.contest_survey_id.intValue();
				// USES SURVEYID AS DEFAULT
				SettingsManager.ContestSetting cSet = SettingsManager.getContestData(this, surveyId.toString());
				// IF NOT ENABLED SHOW
				if (ci_obj.contest_enabled == false) {
					showSLI = true;
				} else {
					// IF ENTERED AND SHOW DUPLICATE
					if ((cSet.getEntered() == true && allowInfinite == false)
							// OR NO.PROMPT >= LIMIT
							|| cSet.getPromptCount() >= contestLimit) {
						showSLI = true;
					}
				}
				// SHOW OR NOT
				if (cSet.getEntered() == false
						&& showSLI == true
						&& (promptCount > promptLimit)) {
				}
			}
			// / IF INTRO
			boolean shownIntro = SettingsManager.getBoolean(this,"shown_intro_video", false);
			// The intro plays at most once while the stored flag stays set: the flag is written
			// before the video activity starts, and a null or empty file name skips the whole
			// step.
			if (ci_obj.video_file_to_play_on_startup != null && ci_obj.video_file_to_play_on_startup.isEmpty() == false && shownIntro == false) {
				// FilenameUtils.getBaseName drops the folder and extension, so for example
				// "media/intro.mp4" becomes "intro", which is then looked up as a raw resource
				// name.
				String baseName = FilenameUtils.getBaseName(ci_obj.video_file_to_play_on_startup);
				if (baseName != null && baseName.isEmpty() == false) {
					// SET INDEX TO TRUE
					SettingsManager.setBoolean(this, "shown_intro_video", true);
					// Start video
					int id=getResources().getIdentifier(baseName, "raw", getPackageName());
					// Builds an android.resource URI from the package name and the numeric
					// resource id found above, which getIdentifier returns as 0 when no raw
					// resource has that name.
					String uStr = "android.resource://" + getPackageName() + "/" + id;
					Intent intent = new Intent(this, FullScreenVideoActivity.class);
					intent.putExtra("uri", uStr);
					startActivity(intent);
				}
			}
		}
		// Launch extras are read whether or not state was restored, so a recreated activity
		// handles the same extras again.
		Bundle extras = getIntent().getExtras();
		 if (extras != null) {
		        // A notification payload takes priority and the action pair is read only when it
		        // is absent; malformed JSON is caught and then nothing is handled.
		        String notif_data = extras.getString("notification");
		        if(notif_data != null) {
			        try {
						JSONObject jObj = new JSONObject(notif_data);
						ExtrasObject eObj = new ExtrasObject(jObj);
						handleNotification(eObj);
					} catch (JSONException e) {
					}
		        } else {
		        	String action = extras.getString("action");
		        	String action_value = extras.getString("action_value");
		        	// Both action and action_value must be non-null and non-empty before the
		        	// geofence handler runs.
		        	if(action != null && action_value != null && action.isEmpty() == false && action_value.isEmpty() == false) {
		        		// FROM GEOFENCE TRANSITION NOTIFICATION
		        		LocationEvent.handleNotification(this,action,action_value);
		        	}
		        }
		    }
	}
	
	/**
	 * Dispatches on the payload's numeric type through a new delegator per call; a null object or
	 * a type the delegator cannot resolve is ignored.
	 */
	public void handleNotification(ExtrasObject eObj) {
		if(eObj != null) {
			Integer notif_type = eObj.getType();
			PushNotificationDelegator delegator = new PushNotificationDelegator();
			PushNotificationDelegator.PushNotificationHandler handler = delegator.resolve(notif_type);
			if(handler != null) {
				handler.handle(this, eObj);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// startedInstance points to this activity only between onStart and onStop and is null
		// otherwise. Static callers must check for null.
		startedInstance = this;
	}

	@Override
	protected void onStop() {
		super.onStop();
		startedInstance = null;
	}

	@Override
	protected void onDestroy() {
		// Stops the banner loop; otherwise the runnable keeps reposting itself and keeps a
		// reference to this activity after it is destroyed.
		if (rotating_handler != null && rotating_runnable != null) {
			rotating_handler.removeCallbacks(rotating_runnable);
		}
		super.onDestroy();
	}

	/**
	 * Used by showFragmentAsOrigin before it pushes a new screen on top of the root.
	 */
	public void resetToMain() {
		FragmentManager fragmentManager = getFragmentManager();
		// A null name with INCLUSIVE pops every back stack entry. The pop is queued ahead of the
		// following commit, so the root is attached after the stack is cleared. Only a detached
		// root is attached: attaching an added one counts it twice in the batch, and the replace
		// that follows then records two removals, so popping it adds the root twice and throws.
		fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (rootFragment != null && rootFragment.isDetached()) fragmentTransaction.attach(rootFragment);
		fragmentTransaction.commit();
	}
	
	/**
	 * Styles the drawer panel from the slide-menu list component named in the client config.
	 * Nothing changes unless both views exist, the component id is above zero and the component is
	 * found; the separator is then drawn 2 pixels high in the configured color or removed, and the
	 * panel background is set only for a non-empty color string.
	 */
	public void applyTheme() {
		View findViewLinear = findViewById(R.id.linear_drawer);
		View findViewList = findViewById(R.id.drawer_list);
		if(findViewLinear != null && findViewLinear instanceof LinearLayout && findViewList != null && findViewList instanceof ListView) {
			LinearLayout menuLayout = (LinearLayout)findViewLinear;
			ListView menuList = (ListView)findViewList;
			ClientInfoObject cio = ClientInfoObject.initFromJSONManager(this);
			ClientInfoObject.DefaultComponentObject defaultComponents = cio.default_component_ids;
			if(defaultComponents != null && defaultComponents.android_slide_menu_component.intValue() > 0) {
				String comp_id = defaultComponents.android_slide_menu_component.toString();
				ListComponentObject listComponent = cio.getListComponentObject(comp_id);
				if(listComponent != null) {			
					if(listComponent.lt_cell_separator) {
						String colorString = listComponent.lt_cell_separator_color;
						int drwColor = ColorQuad.parseToColor(colorString);
						Drawable divider = new ColorDrawable(drwColor);
						menuList.setDivider(divider);
						menuList.setDividerHeight(2);
					} else {
						menuList.setDivider(null);
					}
					if(listComponent.lt_table_background_color != null && listComponent.lt_table_background_color.isEmpty() == false) {
						String colorString = listComponent.lt_table_background_color;
						int drawColor = ColorQuad.parseToColor(colorString);
						menuLayout.setBackgroundColor(drawColor);
					}
				}
			}
		}
	}

	// METHOD TO ROTATE BANNER
	public void rotatingBanner() {
		// Looks up the image list named by the config; when there is no such list the banner never
		// starts.
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(this);
		String list_name = cio.android_imagelist_rotating_banner_ads;
		ImagelistObject imageList = cio.getImagelist(list_name);
		if (imageList != null) {
			bannerIndex = 0;
			banners = imageList.images;
			bannerInterval = imageList.interval.intValue();
			// An interval of -1 turns rotation off; otherwise the runnable shows one image and
			// reschedules itself, for example every 5000 ms for an interval of 5, using long
			// arithmetic for the milliseconds.
			if (bannerInterval != -1) {
				// SHOW ROTATING BANNER AD IN DRAWER
				rotating_handler = new Handler();
				rotating_runnable = new Runnable() {
					@Override
					public void run() {
						setRotatingImage();
						rotating_handler
								.postDelayed(this, bannerInterval * 1000L);
					}
				};
				// The first image is posted with no delay and so appears once control returns to
				// the main looper after onCreate.
				rotating_handler.postDelayed(rotating_runnable, 0);
			}
		}
	}

	public void setRotatingImage() {
		// LOAD NEXT
		image_view.setVisibility(View.VISIBLE);
		if (banners != null && banners.length > 0) {
			curImage = banners[bannerIndex];
			// Only the last path segment of the 2x url is used as the local image name, so
			// "ads/spring.png" becomes "spring.png".
			String[] url_pieces = curImage.url$at$2x.split("/");
			String image_name = url_pieces[url_pieces.length - 1];
			try {
				InputStream is = ImageManager
						.getImageInputStream(this,image_name);
				// GONNA NEED TO STRETCH THE IMAGE TO FILL SCREEN
				image_view.setImageStream(is);
				EasyTracker.getInstance(this).send(MapBuilder.createEvent("act_ad","sub_ad_shown", curImage.adURL, null).build());
				// Clearing the listener first keeps the previous banner's link from staying on an
				// image that has no url of its own.
				image_view.setOnClickListener(null);
				// Only banners whose url_type is "url" and that have a non-empty adURL become
				// clickable; a tap logs an analytics event and opens adURL with ACTION_VIEW.
				if (curImage != null && curImage.url_type.equals("url") == true) {
					if (curImage.adURL != null && curImage.adURL.isEmpty() == false) {
						image_view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								EasyTracker.getInstance(getApplication().getApplicationContext()).send(MapBuilder.createEvent("act_ad","sub_ad_touched", curImage.adURL, null).build());
								Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(curImage.adURL));
								startActivity(browser_intent);
							}
						});
					}
				}
				// Advances only after a successful load, so an IOException leaves the index
				// unchanged and the same image is tried on the next tick; with three banners the
				// order is 0, 1, 2, 0.
				bannerIndex++;
				if (bannerIndex >= banners.length) {
					bannerIndex = 0;
				}
			} catch (IOException e) {
				Log.d("DrawerBaseActivity","IOException is: " + e);
			}
		}
	}

	// METHOD TO SHOW BUTTON LIST
	public void setButtonList(ArrayList<CMSButton> buttonList) {
		// Every change of the list goes through here so the adapter and click listener are rebuilt
		// together.
		this.buttonList = buttonList;
		updateDrawerMenu();
	}

	public void updateDrawerMenu() {
		// The nav tab appears only inside a submenu, and its button goes up one level: a parent id
		// of "-1" means the top-level list, which also clears rootButton.
		if (rootButton != null && rootButton.getID() != null) {
			navTab.setVisibility(View.VISIBLE);
			Button navBtn = (Button) navTab.findViewById(R.id.drawer_nav_tab);
			if (navBtn != null) {
				navBtn.setText(rootButton.getLabel());
				navBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject curJSON = JSONManager.getJSON(getApplicationContext());
						String parent_id = rootButton.getParent_id();
						if (parent_id.equals("-1") == false) {
							rootButton = ButtonManager.getButtonFromId(parent_id,DrawerBaseActivity.this);
							setButtonList(ButtonManager.getButtonsForParent(DrawerBaseActivity.this,rootButton, curJSON));
						} else {
							rootButton = null;
							setButtonList(ButtonManager.getButtonsListForDisplay(DrawerBaseActivity.this,curJSON));
						}
					}
				});
			}
		} else {
			// IF ROOT INVISIBLE
			navTab.setVisibility(View.GONE);
		}
		// A new adapter is built each time and tinted from the same slide-menu component that
		// applyTheme uses; cell background and main label text color are applied only when their
		// strings are non-empty.
		ThemedListAdapter<CMSButton> listAdapter = new ThemedListAdapter<CMSButton>(this, R.layout.drawer_list_item,buttonList);
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(this);
		ClientInfoObject.DefaultComponentObject defaultComponents = cio.default_component_ids;
		if(defaultComponents != null && defaultComponents.android_slide_menu_component.intValue() > 0) {
			ListComponentObject listComponent = cio.getListComponentObject(defaultComponents.android_slide_menu_component.toString());
			if(listComponent != null) {			
				if(listComponent.lt_cell_background_color != null && listComponent.lt_cell_background_color.isEmpty() == false) {
					String clrString = listComponent.lt_cell_background_color;
					int drwColor = ColorQuad.parseToColor(clrString);
					listAdapter.setBackgroundColour(drwColor);
				}
				if(listComponent.lt_cell_main_label_text_properties != null) {
					ComponentTextPropertyObject textProperties = listComponent.lt_cell_main_label_text_properties;
					if(textProperties.text_color != null && textProperties.text_color.isEmpty() == false) {
						String clrString = textProperties.text_color;
						int drwColor = ColorQuad.parseToColor(clrString);
						listAdapter.setTextColour(drwColor);
					}
				}
			}
		}
		drawerList.setAdapter(listAdapter);
		// Replacing the listener resets clickedButton to null, so the parent item that opened this
		// submenu is not navigated to when the drawer later closes.
		drawerClickListener = new DrawerItemClickListener(this);
		drawerList.setOnItemClickListener(drawerClickListener);
	}
	
	// IS ONLINE
	public boolean isOnline() {
		// No active network gives null, which counts as offline; a network that is still
		// connecting counts as online.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? false : info.isConnectedOrConnecting();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		drawerLayout.isDrawerOpen(linearLayout);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Records the tapped button and either drills into a submenu or closes the drawer; the actual
	 * navigation happens later in onDrawerClosed.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * updateDrawerMenu passes the activity itself here, and it is handed on to ButtonManager.
		 */
		private Context appContext;
		public CMSButton clickedButton;

		public DrawerItemClickListener(Context appContext) {
			this.appContext = appContext;
			clickedButton = null;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The cast needs the list's adapter to be an ArrayAdapter, which holds for the
			// ThemedListAdapter set in updateDrawerMenu only if that class extends ArrayAdapter.
			ArrayAdapter<?> curAdapter = (ArrayAdapter<?>) parent.getAdapter();
			clickedButton = (CMSButton) curAdapter.getItem(position);
			// IF SUB MENU ITEM
			if (clickedButton.isDrawerSubMenu()) {
				// PARENT
				if (clickedButton.getTargetType().equals("parent")) {
					// CHANGE BUTTON LIST
					rootButton = clickedButton;
					// With the clicked parent as the new root, the nav tab shows and its children
					// fill the list; setButtonList also swaps in a fresh listener.
					JSONObject curJSON = JSONManager
							.getJSON(getApplicationContext());
					ArrayList<CMSButton> cList = ButtonManager
							.getButtonsForParent(appContext,
									rootButton, curJSON);
					setButtonList(cList);
				}
			} else {
				// CLOSE
				drawerLayout.closeDrawer(linearLayout);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle has to see configuration changes to keep its drawer indicator in step with
		// the action bar.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// //////////////////////////////////////////////////
	// /////////// BEGINNING OF FRAGMENT STUFF
	private static String ROOT_FRAGMENT_TAG = "root_fragment_tag";
	  /**
	   * Static, so ids keep rising across every instance in the process and are never reset;
	   * makeId returns the value before incrementing, first 0, then 1, and so on.
	   */
	  static int fragment_counter = 0;

	/**
	 * Swaps the top back stack entry for the given fragment: the pop is queued before the new
	 * transaction, so a stack A, B becomes A, C at the same depth. The fragment is tagged
	 * "CURRENT_FRAGMENT" and pushed with no name.
	 */
	public void hershey(BaseFragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.base_content, fragment,
				"CURRENT_FRAGMENT");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Runs the pop at once, including pending transactions, so the previous fragment is back when
	 * this returns; an empty back stack pops nothing.
	 */
	public void popFragment() {
		FragmentManager fm = getFragmentManager();
		fm.popBackStackImmediate();
	}
	
	/**
	 * Like hershey but with no tag; the fragment is pushed under its stack_id, and
	 * showFragmentWithBackstack also updates curFragment.
	 */
	public void showFragmentWithPop(BaseFragment fragment) {
		FragmentManager fm = getFragmentManager();
		fm.popBackStack();
		showFragmentWithBackstack(fragment);
	}
	
	/**
	 * Clears the whole back stack and adds the fragment without recording the transaction, so back
	 * never removes it. setId gives it the next counter value, and its tag is getID() as a string.
	 */
	public void showFragmentAsRoot(BaseFragment fragment) {	
		BaseFragment bFrag = fragment;
		int fragId = makeId();
		curFragment = bFrag;
		bFrag.setId(fragId);
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.base_content, fragment,String.valueOf(bFrag.getID()));
		fragmentTransaction.commit();
	}

	/**
	 * Pops back to and including the most recent entry with that name; a name that is not on the
	 * stack pops nothing.
	 */
	public void popToAndIncludingBackstack(String backstackId) {
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack(backstackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Flag 0 keeps the entry named clear_id and pops only those above it, and a null clear_id
	 * skips the pop. The new fragment then replaces the content and is pushed under its stack_id,
	 * so it can later be removed by that name.
	 */
	public void showFragmentAtIDAndClearToID(BaseFragment fragment, String fragment_id,String clear_id) {
		curFragment = fragment;
		FragmentManager fragmentManager = getFragmentManager();
		if (clear_id != null) {
			fragmentManager.popBackStack(clear_id, 0);
		}
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.base_content, fragment);
		fragmentTransaction.addToBackStack(fragment.stack_id);
		fragmentTransaction.commit();
	}

	/**
	 * Replaces whatever is in base_content and records the step under fragment.stack_id, so back
	 * restores the previous fragment.
	 */
	public void showFragmentWithBackstack(BaseFragment fragment) {
		curFragment = fragment;
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.base_content, fragment);
		fragmentTransaction.addToBackStack(fragment.stack_id);
		fragmentTransaction.commit();
	}

	/**
	 * Clears back to the root and then pushes the fragment on top, so back from it returns to the
	 * root screen.
	 */
	public void showFragmentAsOrigin(BaseFragment fragment) {
		curFragment = fragment;
		resetToMain();
		showFragmentWithBackstack(fragment);
	}

	private int makeId() {
		return fragment_counter++;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.fenrero.pfclient.core.navigation.ContentViewActivity#getContentViewManager
	 * ()
	 */
	@Override
	public ContentViewManager getContentViewManager() {
		// Returns the manager created in onCreate, which is null before onCreate runs.
		return contentViewManager;
	}
	
	
	
	// NEED TO CATCH RETURN TO FINISH BUTTON
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the AUTH_CLOSED request with RESULT_OK is handled: the returned button_id is
		// resolved and that button's action runs through CBDelegator, so it proceeds after a
		// successful sign-in.
		Integer i = AuthenticationActivity.AUTH_CLOSED;
		if( requestCode == i && resultCode == RESULT_OK) {
			String targetId = data.getExtras().getString("button_id");
			if( targetId != null && targetId.isEmpty() == false) { 
				CMSButton cBtn = ButtonManager.getButtonFromId(targetId, this);
				if(cBtn != null) {
					CBDelegator delegator = new CBDelegator();
					delegator.handle(this, cBtn, true);
				}
			}
		}
	}
	
	
	/**
	 * Starts sign-in with the button id and the same request code that onActivityResult checks
	 * for.
	 */
	public void showAuthLogin(CMSButton button) {
		Intent intent = new Intent(this,AuthenticationActivity.class);
		intent.putExtra("button_id", button.getID());
		startActivityForResult(intent, AuthenticationActivity.AUTH_CLOSED);
	}
	
	/**
	 * A null button does nothing. Before navigating, the sliding drawer is hidden and the content
	 * padding cleared; a secret-word button shows its dialog first and navigates only when a
	 * dialog button is clicked, while other buttons navigate at once.
	 */
	public void handleClick(CMSButton cBtn) {
		ClientInfoObject cio = ClientInfoObject.initFromJSONManager(this);
		if (cBtn != null) {
			PFSlidingDrawer pfDrawer = (PFSlidingDrawer)findViewById(R.id.drawer_parent_drawer);
			if(pfDrawer != null && pfDrawer.getVisibility() == View.VISIBLE) {
				pfDrawer.setVisibility(View.GONE);
			}
			View v = findViewById(R.id.base_content);
			if(v != null) {
				v.setPadding(0,0,0,0);
			}
			CMSButton sBtn = ButtonManager.getSecretWordButton(this, JSONManager.getJSON(this));
			// All four checks must pass for the dialog: a secret word configured, the secret-word
			// button present in the current JSON, the clicked button equal to it, and the day not
			// marked as skipped.
			if(cio.secret_word != null && sBtn != null && cBtn.equals(sBtn) && SettingsManager.isSecretWordDaySkip(this.getApplicationContext()) == false) {
				SecretWordObject swo = cio.secret_word;
				SecretWordObject.showDialogForWord( this, swo,new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
							fragForButton(DrawerBaseActivity.this,cBtn);
					    }
					}
		    	);
			} else {
				curButton = cBtn;
				fragForButton(this,cBtn);
			}
		}
	}


	// GIVEN BUTTON FINDS TARGET FRAGMENT AND HANDLES INITIALIZATION
	public void fragForButton(Context appContext, CMSButton cBtn) {
		// Navigation for the button is handed to a new CBDelegator together with this activity.
		CBDelegator delegator = new CBDelegator();
		delegator.handle(this,cBtn,true);
	}
}
