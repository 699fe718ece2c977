/*
 * Shows an image stored in the local directory database for a property, in a full-width
 * ScreenScaledImageView added to the image layout's container. The constructor inflates that
 * layout, reads an optional disable_sharing flag from the property's JSON value, loads the bitmap
 * by the property's entity ID and property ID, and attaches a click handler only when sharing is
 * not disabled.
 */
package com.fenrero.pfclient.module.directory.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.directory.data.DB;
import com.fenrero.pfclient.module.directory.data.Property;
import com.fenrero.pfclient.module.politician2.ui.view.ScreenScaledImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the view for a Property that will render a DB image.
 */
public class DBImageView extends ContentPropertyView {
    /**
     * Stays false when the value is not valid JSON or has no disable_sharing key, so the image is
     * clickable by default.
     */
    Boolean disable_sharing = false;

    public DBImageView(Context context, Property property) {
        super(context, property);
        setContent(R.layout.dirprop_image);

        // Extract the layout items
        LinearLayout container = (LinearLayout) findViewById(R.id.dirprop_image_content);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ScreenScaledImageView iView = new ScreenScaledImageView(getContext());

        // The value is stored in JSON format; see if sharing is disabled
        try {
            // The value must be a String; a non-JSON string only skips the flag and is not an
            // error.
            JSONObject value = new JSONObject((String) getProperty().getValue());
            if (value.has("disable_sharing")) {
                this.disable_sharing = value.getBoolean("disable_sharing");
            }
        } catch (JSONException j) {
        }
        DB db = new DB(context);
        Bitmap image = db.getDBImage(property.getEntityID(), property.getID());
        iView.setImageBitmap(image);
        // When disable_sharing is true, no click listener is attached and taps on the image are
        // not handled.
        if (!this.disable_sharing) {
            iView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doTouchAction();
                }
            });
        }

        iView.setLayoutParams(lParams);
        container.addView(iView);
    }

    private void doTouchAction() {
        // doing nothing for now
    }
}
