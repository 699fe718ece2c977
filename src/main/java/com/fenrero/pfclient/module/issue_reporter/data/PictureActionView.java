/*
 * Shows the picture action layout in the shared frame; the field object is only passed to the base
 * class.
 */
package com.fenrero.pfclient.module.issue_reporter.data;

import android.content.Context;

import com.fenrero.pfclient.R;

import org.json.JSONObject;

public class PictureActionView extends IssueReporterBaseView {

  public PictureActionView(Context c, JSONObject field) {
      super(c, field);
      setContent(R.layout.issue_reporter_picture_action);
      
  }
}
