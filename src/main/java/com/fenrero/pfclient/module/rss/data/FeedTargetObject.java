package com.fenrero.pfclient.module.rss.data;

import com.fenrero.pfclient.core.data.JSONBackedObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data set for JSON bound target.
 * Used by RSSFeedButtonHandler.
 */
public class FeedTargetObject extends JSONBackedObject {
            /**
             * Any field that loadValues does not set keeps these defaults. A null feed makes
             * RSSFeedButtonHandler skip the download.
             */
            public String feed = null;
            public String style = null;
            public String order = null;
            public Boolean link_not_clickable = false;

            /**
             * Creates an object from a JSON string.
             */
            public FeedTargetObject(String jsonString) throws JSONException {
                // Throws JSONException for non-JSON text, which sends RSSFeedButtonHandler down
                // its plain-URL path.
                JSONObject jObj = new JSONObject(jsonString);
                super.loadValues(jObj);
            }

            /**
             * Creates object from a JSON object.
             */
            public FeedTargetObject(JSONObject jObj) {
                super.loadValues(jObj);
            }
        }
