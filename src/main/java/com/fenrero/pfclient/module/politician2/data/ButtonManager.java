/*
 * Builds lists of CMSButton objects from the CMS JSON document's "buttons" array and, for some
 * lists, its "tabs" array. A button counts as supported when its target type is known to either
 * ButtonDelegator's fragment map or CBDelegator's handler registry. getButtonsList is the base
 * collection and keeps every supported, enabled entry. The display, settings and lookup methods
 * filter or search that list. getAllMenuButtons applies the visibility filters while it collects.
 * When no visible, enabled settings button is found, the full-list methods append a synthesized
 * one.
 */
package com.fenrero.pfclient.module.politician2.data;

import android.content.Context;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.core.util.PLog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonManager {
    private static final String b_key = "buttons";
    private static final String tabs = "tabs";

    /**
     * Returns the supported, enabled, Android-visible, non-hidden buttons whose button_id appears
     * in the parent's children ID array. The result follows the order of the child IDs, not the
     * order of the buttons array.
     */
    public static ArrayList<CMSButton> getButtonsForParent(Context context, CMSButton parentBtn, JSONObject jObj) {
        ArrayList<CMSButton> toReturn = new ArrayList<>();

        try {
            JSONArray children = parentBtn.getChildrenIDs();
            JSONArray buttonList = jObj.getJSONArray(b_key);
            int jsonListCount = buttonList.length();

            // Each child ID is compared against every entry of "buttons", so the cost is children
            // × buttons. A button whose id matches two listed child IDs is added twice.
            for (int childIndex = 0; childIndex < children.length(); childIndex++) {
                int childId = children.getInt(childIndex);

                for (int buttonIndex = 0; buttonIndex < jsonListCount; buttonIndex++) {
                    JSONObject curObj = buttonList.getJSONObject(buttonIndex);
                    CMSButton jBtn = new CMSButton(curObj);

                    // is supported check
                    boolean isSup;
                    isSup = ButtonDelegator.isSupportedType(jBtn.target_type);

                    // check for a delegated button handler
                    CBDelegator cbd = new CBDelegator();
                    // Combines the two registries; a type known to either ButtonDelegator or
                    // CBDelegator is treated as supported.
                    if (isSup || cbd.hasHandler(jBtn.target_type)) {
                        isSup = true;
                    } else {
                        isSup = false;
                    }

                    if (childId == jBtn.button_id.intValue() && isSup && jBtn.isEnabled() && jBtn.showAndroid() && !jBtn.isHidden()) {
                        toReturn.add(jBtn);
                    }

                } // end inner for loop
            } // end outer for loop
        } catch (JSONException e) {
            // A missing "buttons" array or a non-integer child ID ends both loops, and the buttons
            // matched before the failure are returned.
            PLog.t("JSONException : " + e.getMessage());
        }

        return toReturn;
    }

    /**
     * Picks one menu button deterministically from the day of the year, so the choice is the same
     * all day and changes daily. Returns null when the menu list is empty.
     */
    public static CMSButton getSecretWordButton(Context context, JSONObject jObj){
        CMSButton toReturn = null;

        ArrayList<CMSButton> button_list = getAllMenuButtons(context, jObj);
        if (button_list != null && button_list.size() > 0) {

            int curDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            int intToMod = curDay * 1249;

            int sizeOfList = button_list.size();

            // DAY_OF_YEAR is at most 366, so the product stays below 460,000 with no int overflow
            // and a non-negative index. Example: on day 10 with 7 buttons, 12490 % 7 = 2, so the
            // third button is chosen.
            int indexOfSecretButton = intToMod % sizeOfList;
            toReturn = button_list.get(indexOfSecretButton);
        }

        return toReturn;
    }

    /**
     * Collects buttons first and then tabs. Each entry must be supported, enabled, not hidden and
     * shown on Android. Any exception stops processing and returns whatever was gathered, which
     * may not yet include the settings button.
     */
    public static ArrayList<CMSButton> getAllMenuButtons(Context context, JSONObject jObj) {
        ArrayList<CMSButton> toReturn = new ArrayList<>();

        try {
            JSONArray bList = jObj.getJSONArray(b_key);
            int jsonListCount = bList.length();

            for (int i = 0; i < jsonListCount; i++) {
                JSONObject curObj = bList.getJSONObject(i);
                CMSButton jBtn = new CMSButton(curObj);

                // type check
                String targetType = jBtn.getTargetType();
                boolean isSup = ButtonDelegator.isSupportedType(targetType);

                // check for a delegated button handler
                CBDelegator cbd = new CBDelegator();
                if (isSup || cbd.hasHandler(jBtn.target_type)) {
                    isSup = true;
                } else {
                    isSup = false;
                }

                boolean isHidden = jBtn.isHidden();

                if (isSup && jBtn.isEnabled() && !isHidden && jBtn.showAndroid()) {
                    toReturn.add(jBtn);
                }
            }

            // add tab buttons
            JSONArray tabList = null;
            // A missing "tabs" key is a normal case: getJSONArray throws, and tab collection is
            // simply skipped.
            boolean has_tabs = true;
            try {
                tabList = jObj.getJSONArray(tabs);
            } catch (JSONException e) {
                has_tabs = false;
            }
            if (has_tabs) {
                jsonListCount = tabList.length();
                for (int i = 0; i < jsonListCount; i++) {
                    JSONObject curObj = tabList.getJSONObject(i);
                    CMSButton tabBtn = new CMSButton(curObj);

                    // is supported
                    boolean isSup = ButtonDelegator.isSupportedType(tabBtn.getTargetType());

                    // check for a delegated button handler
                    CBDelegator cbd = new CBDelegator();
                    if (isSup || cbd.hasHandler(tabBtn.target_type)) {
                        isSup = true;
                    } else {
                        isSup = false;
                    }

                    boolean isHidden = tabBtn.isHidden();

                    if (isSup && tabBtn.isEnabled() && !isHidden && tabBtn.showAndroid()) {
                        toReturn.add(tabBtn);
                    }
                }
            }

            // check for settings button
            boolean addSettings = true;
            // Only a settings-type button that passes every visibility check suppresses the
            // synthesized one. A hidden or disabled settings entry still leads to an extra button
            // being added.
            for (CMSButton b : toReturn) {
                if (b.getTargetType().equals("settings") && b.isEnabled() && !b.isHidden() && b.showAndroid()) {
                    addSettings = false;
                }
            }
            if (addSettings) {
                addSettingsButton(context, toReturn);
            }

        } catch (JSONException e) {
        } catch (Exception e) {
        }

        return toReturn;
    }

    /**
     * Builds a top-level (parent "-1") settings button from an empty JSON object, so any field not
     * set here keeps CMSButton's defaults. The id 9999 and the localized label come from this
     * method; a null target list makes the call do nothing.
     */
    public static void addSettingsButton(Context context, ArrayList<CMSButton> target) {
        // create it
        String stnString = context.getResources().getString(R.string.drawer_list_button_settings);
        CMSButton set_btn = new CMSButton(new JSONObject());
        set_btn.button_id = 9999;
        set_btn.name = stnString;
        set_btn.parent_id = "-1";
        set_btn.enabled = true;
        set_btn.platform_android = true;
        set_btn.target_type = "settings";
        // add it
        if (target != null) {
            target.add(set_btn);
        }

    }

    /**
     * Narrows the full list to top-level buttons on the "main" panel that are Android-visible, not
     * hidden and not UW-only. Tabs and the synthesized settings button reach this filter too.
     */
    public static ArrayList<CMSButton> getButtonsListForDisplay(Context context, JSONObject cmsJSON) {
        ArrayList<CMSButton> toReturn = new ArrayList<>();

        ArrayList<CMSButton> allButtons = getButtonsList(context, cmsJSON);
        for (CMSButton b : allButtons) {
            if (b.showAndroid() && b.getParent_id().equals("-1") &&
                    !b.isUWOnly() &&
                    !b.isHidden() &&
                    b.getPanel().equals("main")) {
                toReturn.add(b);
            }
        }

        return toReturn;
    }

    /**
     * Same source list as the display variant, kept to non-hidden Android buttons whose panel is
     * "settings", with no parent restriction.
     */
    public static ArrayList<CMSButton> getButtonsListForSettings(Context context, JSONObject cmsJSON) {
        ArrayList<CMSButton> toReturn = new ArrayList<>();

        ArrayList<CMSButton> allButtons = getButtonsList(context, cmsJSON);
        for (CMSButton b : allButtons) {
            if (b.showAndroid() && b.showAndroid() && !b.isHidden() && b.getPanel().equals("settings")) {
                toReturn.add(b);
            }
        }

        return toReturn;
    }

    /**
     * Unlike getAllMenuButtons, this keeps hidden and non-Android buttons as long as they are
     * supported and enabled. Visibility filtering is left to the callers.
     */
    public static ArrayList<CMSButton> getButtonsList(Context context, JSONObject cmsJSON) {
        ArrayList<CMSButton> toReturn = null;

        try {
            // The list is created before any JSON access, so a failure partway returns the entries
            // gathered until then instead of null.
            toReturn = new ArrayList<>();

            JSONArray bList = cmsJSON.getJSONArray(b_key);
            int jsonListCount = bList.length();

            // cycle buttons
            for (int i = 0; i < jsonListCount; i++) {
                JSONObject curObj = bList.getJSONObject(i);
                CMSButton jBtn = new CMSButton(curObj);

                // type check
                String targetType = jBtn.getTargetType();
                boolean isSup = ButtonDelegator.isSupportedType(targetType);

                // check for a delegated button handler
                CBDelegator cbd = new CBDelegator();
                if (isSup || cbd.hasHandler(jBtn.target_type)) {
                    isSup = true;
                } else {
                    isSup = false;
                }
                // add it if supported
                if (isSup && jBtn.isEnabled()) {
                    toReturn.add(jBtn);
                }
            }

            // add tab buttons
            JSONArray tabList = null;
            boolean has_tabs = true;
            try {
                tabList = cmsJSON.getJSONArray(tabs);
            } catch (JSONException e) {
                has_tabs = false;
            }
            if (has_tabs) {
                jsonListCount = tabList.length();
                for (int i = 0; i < jsonListCount; i++) {
                    JSONObject curObj = tabList.getJSONObject(i);
                    CMSButton tabBtn = new CMSButton(curObj);

                    // is supported
                    boolean isSup = ButtonDelegator.isSupportedType(tabBtn.getTargetType());

                    // check for a delegated button handler
                    CBDelegator cbd = new CBDelegator();
                    if (isSup || cbd.hasHandler(tabBtn.target_type)) {
                        isSup = true;
                    } else {
                        isSup = false;
                    }

                    if (isSup && tabBtn.isEnabled()) {
                        toReturn.add(tabBtn);
                    }
                }
            }

            // check for settings button
            boolean addSettings = true;
            for (CMSButton b : toReturn) {
                if (b.getTargetType().equals("settings") && b.isEnabled() && !b.isHidden() && b.showAndroid()) {
                    addSettings = false;
                }
            }
            if (addSettings) {
                addSettingsButton(context, toReturn);
            }

        } catch (JSONException e) {
        } catch (Exception e) {
        }

        return toReturn;
    }

    public static void getImageList() {

    }

    /**
     * Tab IDs are stored with a "t_" prefix: getTabFromId("4", c) searches for "t_4". Returns null
     * when nothing matches.
     */
    public static CMSButton getTabFromId(String id, Context c) {
        CMSButton toReturn = null;

        String tab_id = String.format("t_%s",id);

        // loop through tabs to find proper tab
        JSONObject jObj = JSONManager.getJSON(c);
        ArrayList<CMSButton> list = ButtonManager.getButtonsList(c, jObj);
        // The loop does not stop at the first match, so if two entries share an ID the last one
        // wins.
        for(CMSButton btn : list) {
            if(btn.getID().equals(tab_id)) {
                toReturn = btn;
            }
        }

        return toReturn;
    }

    /**
     * Searches the same full list as getTabFromId but compares the ID unchanged.
     */
    public static CMSButton getButtonFromId(String id, Context c) {
        CMSButton b = new CMSButton(new JSONObject());

        // get all buttons
        JSONObject curJSON = JSONManager.getJSON(c);

        // loop until we find it
        ArrayList<CMSButton> list = getButtonsList(c, curJSON);
        for (CMSButton button : list) {
            if (button.getID().equals(id)) {
                b = button;
            }
        }

        // When no ID matches, the result is an empty CMSButton built from an empty JSON object,
        // not null, so callers cannot test for null to detect a miss.
        return b;
    }

}
