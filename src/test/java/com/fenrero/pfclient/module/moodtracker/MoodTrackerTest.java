/*
 * Walks the mood tracker form once: it dismisses the first-use dialog, keeps the dial's default
 * mood, fills in why and then what, and saves. It then checks the JSON stored in the demo_mood
 * preferences and what the timeline and graph tabs show from it. Each click is followed by
 * AppDriver.idle, so posted fragment changes land before the next view lookup.
 */
package com.fenrero.pfclient.module.moodtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.github.mikephil.charting.charts.LineChart;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mood tracker, pressed in the drawer of the started app. */
@RunWith(RobolectricTestRunner.class)
public class MoodTrackerTest {

	/** A mood picked on the dial with what and why is stored, then shown in the timeline and counted in the graph. */
	@Test
	public void recordsAMoodAndShowsItInTimelineAndGraph() throws Exception {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Mood tracker");

		// The first-use hint appears as soon as the screen opens, and its neutral button closes
		// it.
		AlertDialog firstUse = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Turn the wheel to your mood, then press Next.", ((TextView) firstUse.findViewById(android.R.id.message)).getText().toString());
		firstUse.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppDriver.idle();

		TextView moodName = (TextView) main.findViewById(R.id.fragment_form_dial_name);
		// Happy is what the dial shows when left untouched.
		assertEquals("Happy", moodName.getText().toString());
		Button next = (Button) main.findViewById(R.id.fragment_form_button);
		// One Next button drives every step: dial, then why, then what. On the last step its text
		// becomes Save.
		next.performClick();
		AppDriver.idle();
		((EditText) main.findViewById(R.id.fragment_form_why_input)).setText("sunshine");
		next.performClick();
		AppDriver.idle();
		((EditText) main.findViewById(R.id.fragment_form_what_input)).setText("walking");
		next.performClick();
		AppDriver.idle();
		assertEquals("Save", next.getText().toString());
		next.performClick();
		AppDriver.idle();

		// entries holds a JSON array string. The empty default would make JSONArray throw, so a
		// save that stored nothing fails here.
		JSONArray entries = new JSONArray(main.getSharedPreferences("demo_mood", Context.MODE_PRIVATE).getString("entries", ""));
		assertEquals(1, entries.length());
		assertEquals("Happy", entries.getJSONObject(0).getString("mood"));
		assertEquals("walking", entries.getJSONObject(0).getString("what"));
		assertEquals("sunshine", entries.getJSONObject(0).getString("why"));

		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.fragment_base_tabbed_tabbar);
		// Tab 1 is the timeline, whose list has two children with the saved entry at index 1.
		tabs.getChildAt(1).performClick();
		AppDriver.idle();
		LinearLayout timeline = (LinearLayout) main.findViewById(R.id.fragment_timeline_list);
		assertEquals(2, timeline.getChildCount());
		assertEquals("walking", ((TextView) timeline.getChildAt(1).findViewById(R.id.view_mood_stats_list_entry_what)).getText().toString());

		tabs.getChildAt(2).performClick();
		AppDriver.idle();
		LineChart chart = (LineChart) main.findViewById(R.id.fragment_graph_chart);
		// With one saved entry, the first point of the first data set has the value 1.
		assertEquals(1f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0f);
		LinearLayout tally = (LinearLayout) main.findViewById(R.id.fragment_graph_tally);
		assertEquals("1", ((TextView) tally.getChildAt(0).findViewById(R.id.view_graph_tally_entry_count)).getText().toString());
		// The first-use flag is stored as true once the dialog has been shown.
		assertTrue(main.getSharedPreferences("demo_mood", Context.MODE_PRIVATE).getBoolean("shown_first_use", false));
	}
}
