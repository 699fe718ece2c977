/*
 * Reads the saved entries for one target through MoodSettings and turns each one whose mood
 * matches a known mood into a chart point, valued by that mood's relative_value and labelled by
 * its date. Along the way it counts entries per mood and shows one tally row per mood, with icon,
 * name and count. A SeekBar chooses how many of the earliest points to skip, and
 * updateGraphForSubset rebuilds the line chart from that point onward. Point order follows the
 * order getEntries returns.
 */
package com.fenrero.pfclient.module.moodtracker.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.moodtracker.data.MoodDataObject;
import com.fenrero.pfclient.module.moodtracker.data.MoodObject;
import com.fenrero.pfclient.module.moodtracker.data.MoodSettings;
import com.fenrero.pfclient.module.moodtracker.data.MoodTarget;
import com.fenrero.pfclient.module.test.data.imp.ImageManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GraphFragment extends NodeFragment {
	private LinearLayout tally_list;
	private HashMap<String, Integer> tallyCount;
	/**
	 * Chart points and the date labels in xVals are kept in step, so point i has label xVals[i];
	 * slicing depends on this.
	 */
	private ArrayList<Entry> chart_entries;
	private ArrayList<String> xVals;
	/**
	 * A fixed vertical range of -1.5 to 1.5 keeps the axis from rescaling as the slice changes.
	 */
	private final float maxVal = 1.5f;
	private final float minVal = -1.5f;

	private LineChart chart;
	private SeekBar seekbar;

	private MoodTarget mTar;

	private final SimpleDateFormat shortFormat;

	public GraphFragment(MoodTarget tar) {
		super(R.layout.fragment_graph);
		// Labels use the month abbreviation and a two-digit day in the default locale.
		shortFormat = new SimpleDateFormat("MMM dd");
		mTar = tar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View toReturn = super.onCreateView(inflater, container,
				savedInstanceState);

		MoodSettings mset = new MoodSettings(mTar.identifier, getActivity());
		ArrayList<MoodDataObject> entries = mset.getEntries();

		chart = (LineChart) toReturn.findViewById(R.id.fragment_graph_chart);
		tally_list = (LinearLayout) toReturn
				.findViewById(R.id.fragment_graph_tally);
		chart_entries = new ArrayList<Entry>();
		xVals = new ArrayList<String>();
		tallyCount = new HashMap<String, Integer>();
		MoodObject[] moods = mTar.moods;
		// An entry whose mood matches no defined mood gets no point, no label and no tally; the
		// break means only the first mood with that name counts.
		for (MoodDataObject curObj : entries) {
			for (MoodObject mood : moods) {
				if (mood.name.equals(curObj.mood)) {
					// Starts a count at 1 and then adds 1 per further entry, so three entries with
					// the same mood give a count of 3.
					Integer moodTally = 1;
					if (tallyCount.containsKey(mood.name)) {
						moodTally = tallyCount.get(mood.name)+1;
						tallyCount.put(mood.name, moodTally);
					}
					tallyCount.put(mood.name, moodTally);
					float curVal = mood.relative_value.floatValue();
					// The x index is the list size before adding, so points are numbered 0, 1, 2
					// in entry order.
					Entry curEntry = new Entry(curVal, chart_entries.size());
					xVals.add(shortFormat.format(new Date(curObj.timestamp)));
					chart_entries.add(curEntry);
					break;
				}
			}
		}
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// One row for every defined mood, including moods with no entries, whose missing count
		// shows as 0.
		for (MoodObject mood : moods) {
			LinearLayout entry = (LinearLayout) inflater.inflate(
					R.layout.view_graph_tally_entry, null);
			ImageView iView = (ImageView) entry
					.findViewById(R.id.view_graph_tally_entry_icon);
			if (iView != null) {
				try {
					// The icon comes from the mood_list image; if it cannot be opened the icon
					// stays empty.
					InputStream stream = ImageManager.getImageInputStream(
							getActivity(), mood.mood_list.android$at$normal);
					Bitmap iconBmp = BitmapFactory.decodeStream(stream);
					iView.setImageBitmap(iconBmp);
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
					// Could not find image
				}
			}
			TextView curMood = (TextView) entry
					.findViewById(R.id.view_graph_tally_entry_text);
			String moodName = mood.name;
			curMood.setText(moodName);
			TextView curCount = (TextView) entry
					.findViewById(R.id.view_graph_tally_entry_count);
			Integer moodCount = tallyCount.get(moodName);
			if(moodCount == null){
				moodCount = 0;
			}
			curCount.setText(String.valueOf(moodCount));
			entry.setLayoutParams(lParams);
			tally_list.addView(entry);
		}

		seekbar = (SeekBar) toReturn.findViewById(R.id.fragment_graph_seek);
		if (seekbar != null) {
			// The listener is set before setMax and setProgress, so it also responds to progress
			// changes made during setup.
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					updateGraphForSubset(progress);
				}
			});
			// The maximum is the last point index, or 0 with no points; for example, 5 points give
			// a maximum of 4, and sliding to 4 leaves only the final point.
			seekbar.setMax((chart_entries.size() - 1 < 0) ? 0 : (chart_entries
					.size() - 1));
			seekbar.setProgress(0);
			// An explicit call draws the chart even when setting progress to 0 changed nothing and
			// fired no callback.
			updateGraphForSubset(seekbar.getProgress());
		}
		return toReturn;

	}

	/**
	 * Copies points from floor onward and renumbers their x from 0 so the slice starts at the left
	 * edge, with labels cut from the same floor to stay aligned. For example, floor 2 with 5
	 * points maps indices 2, 3, 4 to 0, 1, 2 with labels xVals[2..4].
	 */
	public void updateGraphForSubset(int floor) {
		ArrayList<Entry> entry_slice = new ArrayList<Entry>();
		for (int i = floor; i < chart_entries.size(); i++) {
			Entry cur = chart_entries.get(i);
			entry_slice.add(new Entry(cur.getVal(), i - floor));
		}
		// No data-set label is given; the legend is turned off below.
		LineDataSet dSet = new LineDataSet(entry_slice, null);
		dSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		dSet.enableDashedLine(7f, 3.5f, 0f);
		dSet.setColor(Color.BLACK);
		dSet.setCircleColor(Color.BLACK);
		dSet.setDrawCircleHole(true);
		dSet.setCircleColorHole(Color.WHITE);
		dSet.setLineWidth(3.0f);
		dSet.setCircleSize(5.0f);

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(dSet);
		LineData data = new LineData(xVals.subList(floor, xVals.size()), sets);
		data.setDrawValues(false);
		chart.setData(data);

		XAxis xAxis = chart.getXAxis();
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setDrawGridLines(true);
		xAxis.setDrawAxisLine(false);
		xAxis.setPosition(XAxis.XAxisPosition.TOP);

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.removeAllLimitLines(); // reset all limit lines to avoid
										// overlapping lines
		leftAxis.setAxisMinValue(minVal);
		leftAxis.setAxisMaxValue(maxVal);
		leftAxis.enableGridDashedLine(2f, 2f, 0f);
		leftAxis.setDrawLimitLinesBehindData(false);
		leftAxis.setDrawGridLines(false);
		leftAxis.setStartAtZero(false);
		leftAxis.setLabelCount(3, false);
		leftAxis.setDrawLabels(false);

		// Only the left axis is used, with its labels hidden, so points are read against the fixed
		// range and the border.
		chart.getAxisRight().setEnabled(false);

		chart.setDescription(null);
		chart.getLegend().setEnabled(false);

		chart.setPinchZoom(false);
		chart.setHighlightEnabled(false);
		chart.setDrawBorders(true);
		chart.setBorderColor(Color.BLACK);
		chart.setBorderWidth(1f);
		// Forces a redraw so the new data and axis settings appear at once.
		chart.invalidate();

	}

}
