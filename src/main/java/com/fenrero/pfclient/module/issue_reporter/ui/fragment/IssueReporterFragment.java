package com.fenrero.pfclient.module.issue_reporter.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.issue_reporter.data.IssueReporterBaseView;
import com.fenrero.pfclient.module.issue_reporter.data.IssueReporterViewFactory;
import com.fenrero.pfclient.module.issue_reporter.data.NextViewView;
import com.fenrero.pfclient.module.issue_reporter.data.SubmitView;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the issue reporter. A TARGET with a "fields" array is a form: each field is shown by
 * the view its "field_type" names, a next_view field ends a page and its button opens the next
 * page, and the submit button ends the report. Any other TARGET holds the texts of the report
 * steps, and the photo step takes this entry's place under the button's title.
 */
public class IssueReporterFragment extends BaseFragment {
	private static final String PAGE = "com.fenrero.pfclient.bundle.PAGE";
	private String target;
	private int page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle curArgs = this.getArguments();
		target = curArgs.getString("com.fenrero.pfclient.bundle.TARGET");
		page = curArgs.getInt(PAGE, 0);
		try {
			if (new JSONObject(target).optJSONArray("fields") == null) {
				Bundle args = new Bundle();
				args.putString("com.fenrero.pfclient.bundle.TARGET", target);
				BaseFragment frag = new ReportProblemPhotoFragment();
				frag.setArguments(args);
				frag.setActionBarTitle(action_bar_title);
				DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
				parentActivity.showFragmentWithPop(frag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_issue_reporter, null);
		LinearLayout fieldsLayout = (LinearLayout) v.findViewById(R.id.issue_reporter_fields);
		try {
			JSONArray fields = new JSONObject(target).optJSONArray("fields");
			// page n runs from the field after the n-th next_view up to and including the next one
			int fieldPage = 0;
			for (int i = 0; fields != null && i < fields.length() && fieldPage <= page; i++) {
				JSONObject field = fields.getJSONObject(i);
				String type = field.optString("field_type");
				if (fieldPage == page) {
					// an unknown type gives no view and is left out
					IssueReporterBaseView fieldView = IssueReporterViewFactory.getViewFromData(getActivity(), type, field);
					if (fieldView instanceof NextViewView) {
						fieldView.findViewById(R.id.next_view_button).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								nextPage();
							}
						});
					} else if (fieldView instanceof SubmitView) {
						fieldView.findViewById(R.id.issue_submit_button).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								submit();
							}
						});
					}
					if (fieldView != null) {
						fieldsLayout.addView(fieldView);
					}
				}
				if (type.equals("next_view")) {
					fieldPage++;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return v;
	}

	private void nextPage() {
		Bundle args = new Bundle();
		args.putString("com.fenrero.pfclient.bundle.TARGET", target);
		args.putInt(PAGE, page + 1);
		BaseFragment frag = new IssueReporterFragment();
		frag.setArguments(args);
		frag.setActionBarTitle(action_bar_title);
		DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
		parentActivity.showFragmentWithBackstack(frag);
	}

	/**
	 * Shows the same disclaimer as the report step; OK ends the report and goes back to the main
	 * screen. Nothing is sent anywhere.
	 */
	private void submit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.reporter_dialog_title_disclaimer);
		builder.setNegativeButton(R.string.stock_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
				parentActivity.resetToMain();
			}
		});
		builder.show();
	}
}
