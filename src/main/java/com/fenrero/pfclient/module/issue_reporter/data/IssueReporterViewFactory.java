/*
 * Turns a field type string from the reporter's JSON into the matching view. A fixed, read-only
 * map links each type name to a view class, and getViewFromData builds that class by reflection
 * from the context and the field object.
 */
package com.fenrero.pfclient.module.issue_reporter.data;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IssueReporterViewFactory {

    /**
     * Unmodifiable, so the static block fixes the set of types; a new view type needs an entry
     * there.
     */
    public final static Map<String, Class<? extends IssueReporterBaseView>> issueTypes;
    static {
        Map<String, Class<? extends IssueReporterBaseView>> temp_map =
        		new HashMap<String, Class<? extends IssueReporterBaseView>>();
        temp_map.put("header", HeaderView.class);
        temp_map.put("info_text", InfoTextView.class);
        temp_map.put("next_view", NextViewView.class);
        temp_map.put("phone_action", PhoneActionView.class);
        temp_map.put("question", QuestionView.class);
        temp_map.put("picture_action", PictureActionView.class);
        temp_map.put("audiorecording_action", AudioRecordingActionView.class);
        temp_map.put("generated_id", GeneratedIdView.class);
        temp_map.put("submit", SubmitView.class);
        temp_map.put("dtree", DecisionTreeView.class);

        issueTypes = Collections.unmodifiableMap(temp_map);
    }

    public static IssueReporterBaseView getViewFromData(Context c, String field_type, JSONObject field) {
        IssueReporterBaseView view = null;
        Class<? extends IssueReporterBaseView> rawClass = issueTypes.get(field_type);
        if(rawClass != null) {
            try {

                // getConstructor finds only public constructors, so each mapped class needs a
                // public constructor taking (Context, JSONObject).
                Constructor<?> constructor = rawClass.getConstructor(Context.class, JSONObject.class);
                // An exception thrown inside the view's constructor arrives here wrapped in an
                // InvocationTargetException.
                view = (IssueReporterBaseView) constructor.newInstance(c, field);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // Null for an unknown type or any reflection failure, so callers must check for it.
        return view;
    }


}
