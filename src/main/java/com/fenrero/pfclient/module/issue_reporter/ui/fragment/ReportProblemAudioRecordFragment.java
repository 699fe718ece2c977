package com.fenrero.pfclient.module.issue_reporter.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.issue_reporter.data.AudioRecordingActionView;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Voice memo of the description step. The record, stop, play and clear controls are those of the
 * form's recording row (same layout, same logic), shown at once.
 */
public class ReportProblemAudioRecordFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AudioRecordingActionView recorder = new AudioRecordingActionView(getActivity(),
				new JSONObject(Collections.singletonMap("text", getString(R.string.reporter_record))));
		recorder.showControls();
		return recorder;
	}
}
