/*
 * Resolves CMS button definitions to on-screen fragments through a fixed table that maps each
 * button's target type string to a handler class. fragmentForButton looks up the type, creates a
 * fresh handler by reflection and asks it for a fragment. fragmentForMain builds the start screen,
 * or the first tab's fragment when the client config removes the home screen. The static map is
 * built once when the class loads and cannot be changed afterwards. ButtonManager and CBDelegator
 * use isSupportedType and fragmentForButton as the fragment-based half of button dispatch.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.content.Context;
import android.os.Bundle;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.collector_card.CollectorCardButtonHandler;
import com.fenrero.pfclient.module.directory.FavouritesButtonHandler;
import com.fenrero.pfclient.module.findmycar.FindMyCarButtonHandler;
import com.fenrero.pfclient.module.imagelist.ImageListButtonHandler;
import com.fenrero.pfclient.module.issue_reporter.IssueReportButtonHandler;
import com.fenrero.pfclient.module.map.WeatherWebcamButtonHandler;
import com.fenrero.pfclient.module.membershipcard.MembershipCardButtonHandler;
import com.fenrero.pfclient.module.moodtracker.MoodTrackerButtonHandler;
import com.fenrero.pfclient.module.pdf.PDFButtonHandler;
import com.fenrero.pfclient.module.playvideofile.PlayVideoFileButtonHandler;
import com.fenrero.pfclient.module.politician2.GarbageButtonHandler;
import com.fenrero.pfclient.module.politician2.HTMLButtonHandler;
import com.fenrero.pfclient.module.politician2.HereIAmButtonHandler;
import com.fenrero.pfclient.module.politician2.MapButtonHandler;
import com.fenrero.pfclient.module.politician2.NamedTwitterButtonHandler;
import com.fenrero.pfclient.module.politician2.NamedURLButtonHandler;
import com.fenrero.pfclient.module.politician2.ParentButtonHandler;
import com.fenrero.pfclient.module.politician2.SettingsButtonHandler;
import com.fenrero.pfclient.module.politician2.TwitterButtonHandler;
import com.fenrero.pfclient.module.politician2.YouTubeButtonHandler;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.MainScreenDisplayFragment;
import com.fenrero.pfclient.module.postcard.PostcardButtonHandler;
import com.fenrero.pfclient.module.rss.MultRSSFeedButtonHandler;
import com.fenrero.pfclient.module.rss.RSSFeedButtonHandler;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQAButtonHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonDelegator {
    /**
     * Keyed by the button's target_type string. A type absent from this map can still be handled
     * through CBDelegator's own registry, which ButtonManager checks as well.
     */
    public static final Map<String,Class <? extends BaseButtonHandler>> handlerMap;

    /**
     * Shared Bundle argument keys that fragments and handlers use to pass values. Only
     * URL_SINGLE_IMAGE is written in this class.
     */
    public static final String ENTITY_ID = "com.fenrero.pfclient.bundle.ENTITY_ID";
    public static final String CATEGORY_ID_SET = "com.fenrero.pfclient.bundle.CATEGORY_ID_SET";
    public static final String CATEGORY_ID = "com.fenrero.pfclient.bundle.CATEGORY_ID";
    public static final String URL_SINGLE_IMAGE = "com.fenrero.pfclient.bundle.URL_SINGLE_IMAGE";
    public static final String URL_STRING = "com.fenrero.pfclient.bundle.URL_STRING";
    public static final String URL_LIST_IMAGE = "com.fenrero.pfclient.bundle.URL_LIST_IMAGE";
    public static final String SEARCH_TEXT = "com.fenrero.pfclient.bundle.SEARCH_TEXT";
    public static final String BUTTON_ID = "com.fenrero.pfclient.bundle.BUTTON_ID";
    public static final String FEED = "com.fenrero.pfclient.bundle.FEED";
    public static final String FEEDS = "com.fenrero.pfclient.bundle.FEEDS";
    public static final String LABEL = "com.fenrero.pfclient.bundle.LABEL";
    public static final String TARGET = "com.fenrero.pfclient.bundle.TARGET";
    public static final String CAN_ROTATE = "com.fenrero.pfclient.bundle.CAN_ROTATE";
    public static final String HIDE_SHARING = "com.fenrero.pfclient.bundle.HIDE_SHARING";

    static {
        // Filled through a temporary mutable map so the public field can be assigned exactly once,
        // already read-only, at class load.
        Map<String, Class <? extends BaseButtonHandler>> temp_map = new HashMap<String, Class <? extends BaseButtonHandler>>();

        temp_map.put("html", HTMLButtonHandler.class);
        temp_map.put("twitter", TwitterButtonHandler.class);
        temp_map.put("urls", NamedURLButtonHandler.class);
        temp_map.put("map", MapButtonHandler.class);
        temp_map.put("pdfs", PDFButtonHandler.class);
        temp_map.put("feed", RSSFeedButtonHandler.class);
        temp_map.put("feeds", MultRSSFeedButtonHandler.class);
        temp_map.put("hereami", HereIAmButtonHandler.class);
        temp_map.put("postcard", PostcardButtonHandler.class);
        temp_map.put("find_my_car", FindMyCarButtonHandler.class);
        temp_map.put("parent", ParentButtonHandler.class);
        temp_map.put("youtube", YouTubeButtonHandler.class);

        temp_map.put("garbage", GarbageButtonHandler.class);

        temp_map.put("issue_report", IssueReportButtonHandler.class);
        temp_map.put("image_list", ImageListButtonHandler.class);
        temp_map.put("watsonqa", WatsonQAButtonHandler.class);
        temp_map.put("weather_webcam", WeatherWebcamButtonHandler.class);

        temp_map.put("named_twitter", NamedTwitterButtonHandler.class);
        temp_map.put("favorites", FavouritesButtonHandler.class);
        temp_map.put("settings", SettingsButtonHandler.class);
        temp_map.put("mood_tracker", MoodTrackerButtonHandler.class);

        temp_map.put("collector_card", CollectorCardButtonHandler.class);

        temp_map.put("membership_card", MembershipCardButtonHandler.class);
        
        temp_map.put("play_video_from_files", PlayVideoFileButtonHandler.class);

        // Wrapping the map makes any later put on handlerMap throw, so the type table is fixed for
        // the life of the process.
        handlerMap = Collections.unmodifiableMap(temp_map);
    }

    /**
     * Implementations are created with Class.newInstance, so each one needs an accessible
     * no-argument constructor or fragmentForButton returns null for its type.
     */
    public interface BaseButtonHandler {
        BaseFragment getFragment(CMSButton button, Context context);
    }

    /**
     * Answers only for types in handlerMap; callers that also accept CBDelegator types must check
     * hasHandler themselves.
     */
    public static boolean isSupportedType(String type) {
        boolean cmp = handlerMap.containsKey(type);
        return cmp;
    }

    /**
     * Starts from a MainScreenDisplayFragment that shows a fixed image asset and carries the app
     * name as its title. When the config asks to remove the home screen, the result is replaced by
     * the fragment for the first tab.
     */
    public static BaseFragment fragmentForMain(JSONObject jObj, Context context) {
        ClientInfoObject clientInfo = new ClientInfoObject(jObj);
        Bundle args = new Bundle();
        args.putString(URL_SINGLE_IMAGE, "android_image_main_screen.png");
        BaseFragment toReturn = new MainScreenDisplayFragment();
        toReturn.setArguments(args);
        // set default title
        toReturn.setActionBarTitle(context.getResources().getString(R.string.app_name));
        // Only the first entry of "tabs" is considered, and only if it is enabled and marked for
        // Android; otherwise the default main screen fragment is kept.
        if (clientInfo.remove_home_screen) {
            // create button and get fragment for button.
            JSONArray tabArray = jObj.optJSONArray("tabs");
            if(tabArray != null) {
                if (tabArray.length() > 0) {
                    try {
                        JSONObject first = (JSONObject) tabArray.get(0);
                        CMSButton tabBtn = new CMSButton(first );
                        if(tabBtn.isEnabled() && tabBtn.showAndroid()) {
                            // fragmentForButton can return null, for example when the tab's type
                            // has no entry in handlerMap, and in that case null is what this
                            // method returns.
                            toReturn = fragmentForButton(tabBtn, context);
                        }
                    } catch (JSONException e) {}
                }
            }
        }
        return toReturn;
    }
    /**
     * Returns null for a null button, for an unmapped target type, or when the handler class
     * cannot be instantiated. Each call creates a new handler instance, so handlers keep no state
     * between button presses.
     */
    public static BaseFragment fragmentForButton(CMSButton button, Context context) {
        BaseFragment toReturn = null;
        if(button != null) {
            String buttonType = button.getTargetType();
            Class<? extends BaseButtonHandler> handlerClass;
            handlerClass = handlerMap.get(buttonType);
            if(handlerClass != null) {
                try {
                    // Reflective creation calls the handler's no-arg constructor. Access or
                    // instantiation failures are caught, and toReturn stays null.
                    BaseButtonHandler handler = handlerClass.newInstance();
                    toReturn = handler.getFragment(button, context);
                } catch(IllegalAccessException | InstantiationException ex) {
                }
            }
        }
        return toReturn;
    }
}
