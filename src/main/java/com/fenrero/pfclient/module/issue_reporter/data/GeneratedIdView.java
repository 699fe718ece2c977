/*
 * Shows a newly generated id in a text field. When the field's "info" is non-empty, it also shows
 * an info icon that opens a dialog with that text and an OK button.
 */
package com.fenrero.pfclient.module.issue_reporter.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenrero.pfclient.R;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneratedIdView extends IssueReporterBaseView {
	private Context context;
	private String info;

	public GeneratedIdView(Context c, JSONObject field) {
		super(c, field);
		this.context = c;
		setContent(R.layout.issue_reporter_generated_id);
		EditText generated_id = (EditText) findViewById(R.id.issue_generated_id);

		// A missing "info" is caught and only skips the icon; the id below is still set.
		try {
			this.info = field.getString("info");
			final ImageView info_image = (ImageView) findViewById(R.id.issue_gen_id_info_imageview);
			if(!this.info.equals("")) {
				info_image.setVisibility(View.VISIBLE);
				info_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(info);
						String okString = getContext().getResources().getString(R.string.stock_ok);
						builder.setNeutralButton(okString, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A UUID string has hyphens at indexes 8, 13, 18 and 23, so characters 9 to 22 are its
		// second to fourth groups with their hyphens, 14 characters such as "1a2b-3c4d-5e6f".
		String uuid = UUID.randomUUID().toString().substring(9, 23);

		generated_id.setText(uuid);
	}
}
