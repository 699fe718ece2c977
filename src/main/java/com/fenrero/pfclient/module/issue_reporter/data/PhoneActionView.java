/*
 * Shows a button labelled from the field's "text". Tapping it opens the phone dialer with the
 * field's "issuereporter_phone" number filled in. The field object is kept so that the number is
 * read at tap time.
 */
package com.fenrero.pfclient.module.issue_reporter.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.fenrero.pfclient.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneActionView extends IssueReporterBaseView {
	
	private JSONObject field;
	
    public PhoneActionView(Context c, JSONObject f) {
        super(c, f);
        field = f;
        setContent(R.layout.issue_reporter_phone_action_view);
        Button phone_action_btn = (Button) findViewById(R.id.phone_action_button);
        try {
            phone_action_btn.setText(getButtonText(field));
        } catch (JSONException e) { 
            e.printStackTrace();
        }

        phone_action_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing number is caught and logged, so the tap does nothing.
                try {
                    doAction(getPhoneNumber(field));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private String getPhoneNumber(JSONObject obj) throws JSONException {
        String data = obj.getString("issuereporter_phone");
        return data;
    }

    private String getButtonText(JSONObject obj) throws JSONException {
        String data = obj.getString("text");
        return data;
    }

    private void doAction(String callNumber) {
        // The number is trimmed before the tel: prefix is added, so "  12345 " becomes
        // "tel:12345".
        String uri = String.format("tel:" + callNumber.trim());
        // ACTION_DIAL only opens the dialer; the user still has to place the call.
        getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
    }
}
