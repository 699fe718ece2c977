/*
 * Walks the issue reporter of the started app under Robolectric: the built-in steps (photo,
 * location, description with its audio step, then the report) and a form target whose JSON fields
 * are laid out page by page. The helpers look up views in the current fragment's view, so they
 * read whatever screen is on top after the last idle; click() idles after each tap for that
 * reason. Both flows end at a disclaimer dialog, and confirming it leaves an empty back stack.
 */
package com.fenrero.pfclient.module.issue_reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.module.issue_reporter.ui.fragment.IssueReporterFragment;
import com.fenrero.pfclient.module.issue_reporter.ui.fragment.ReportProblemAudioRecordFragment;
import com.fenrero.pfclient.module.issue_reporter.ui.fragment.ReportProblemDescriptionFragment;
import com.fenrero.pfclient.module.issue_reporter.ui.fragment.ReportProblemLocationFragment;
import com.fenrero.pfclient.module.issue_reporter.ui.fragment.ReportProblemPhotoFragment;
import com.fenrero.pfclient.module.issue_reporter.ui.fragment.ReportProblemReportFragment;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The "Report an issue" (issue_report) button of the started app: the report steps and the form. */
@RunWith(RobolectricTestRunner.class)
public class IssueReporterTest {

	static View view(Activity main, int id) {
		// Returns null when the current screen has no view with this id, which is what the
		// assertNull checks rely on.
		return AppDriver.currentFragment(main).getView().findViewById(id);
	}

	static String text(Activity main, int id) {
		return ((TextView) view(main, id)).getText().toString();
	}

	static void click(Activity main, int id) {
		view(main, id).performClick();
		AppDriver.idle();
	}

	static String title(Activity main) {
		// Reads the fragment's action_bar_title field, not the action bar's title.
		return ((BaseFragment) AppDriver.currentFragment(main)).action_bar_title;
	}

	static void confirmDisclaimer(Activity main) {
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message must equal the text of reporter_dialog_title_disclaimer before its
		// positive button is pressed.
		assertEquals(main.getString(R.string.reporter_dialog_title_disclaimer), shadowOf(disclaimer).getMessage().toString());
		disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
	}

	@Test
	public void theButtonWalksTheReportSteps() {
		MainScreenActivity main = AppDriver.openMain();
		AppDriver.press(main, "Report an issue");
		assertTrue(AppDriver.currentFragment(main) instanceof ReportProblemPhotoFragment);
		assertEquals("Report an issue", title(main));
		assertEquals("Details", text(main, R.id.perpetrator_textView));

		click(main, R.id.photoNextBtn);
		assertTrue(AppDriver.currentFragment(main) instanceof ReportProblemLocationFragment);
		assertEquals("Location", title(main));
		assertEquals("Where is it?", text(main, R.id.fraud_location_textView));

		// The location step reuses the photoNextBtn id for its next button.
		click(main, R.id.photoNextBtn);
		assertTrue(AppDriver.currentFragment(main) instanceof ReportProblemDescriptionFragment);
		assertEquals("Voice memo", text(main, R.id.mic_textView));
		click(main, R.id.descMicBtn);
		assertTrue(AppDriver.currentFragment(main) instanceof ReportProblemAudioRecordFragment);
		// On the audio step, only Start is enabled at first, and the recording view stays hidden.
		assertTrue(view(main, R.id.start_button).isEnabled());
		assertFalse(view(main, R.id.stop_button).isEnabled());
		assertEquals(View.GONE, view(main, R.id.issue_record_audio).getVisibility());
		// Popping the back stack returns to the description step, where descNextBtn goes on.
		main.getFragmentManager().popBackStackImmediate();

		click(main, R.id.descNextBtn);
		assertTrue(AppDriver.currentFragment(main) instanceof ReportProblemReportFragment);
		assertEquals("Report ID", text(main, R.id.anonymous_textView));
		// The name field stays disabled until the checkbox is ticked.
		assertFalse(view(main, R.id.investigator_name_text).isEnabled());
		click(main, R.id.investigator_checkBox);
		assertTrue(view(main, R.id.investigator_name_text).isEnabled());

		click(main, R.id.reportReportBtn);
		confirmDisclaimer(main);
		assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
		assertFalse(AppDriver.currentFragment(main) instanceof ReportProblemReportFragment);
	}

	/**
	 * The header, the required question and the unknown field type come before next_view, so they
	 * make the first page. The phone action, the dtree and submit make the second page. The phone
	 * number is padded with spaces.
	 */
	private static final String FORM = "{\"fields\":["
			+ "{\"field_type\":\"header\",\"header\":\"Broken street light\",\"bold\":true,\"spacer\":false},"
			+ "{\"field_type\":\"question\",\"question_type\":\"simple_answer\",\"isrequired\":true,\"info\":\"\","
			+ "\"question_details\":{\"placeholder\":\"Pole number\",\"longanswer\":false}},"
			+ "{\"field_type\":\"unknown_kind\"},"
			+ "{\"field_type\":\"next_view\",\"text\":\"Continue\"},"
			+ "{\"field_type\":\"phone_action\",\"text\":\"Call the works office\",\"issuereporter_phone\":\" 555-0199 \"},"
			+ "{\"field_type\":\"dtree\",\"text\":\"Is the light out or flickering?\"},"
			+ "{\"field_type\":\"submit\",\"text\":\"Send report\"}]}";

	/** A target with form fields: next_view pages on, the phone row dials, submit ends the report. */
	@Test
	public void aFormTargetShowsItsFieldsPageByPage() throws Exception {
		MainScreenActivity main = AppDriver.openMain();
		// The button has type issue_report and carries FORM as its data.
		AppDriver.pressButton(main, "Street lights", "issue_report", FORM);
		assertTrue(AppDriver.currentFragment(main) instanceof IssueReporterFragment);
		assertEquals("Broken street light", text(main, R.id.issue_reporter_header_textview));
		assertEquals("Pole number", ((TextView) view(main, R.id.question_simple_text)).getHint().toString());
		// The phone button is after next_view, so it is not on the first page.
		assertNull(view(main, R.id.phone_action_button));

		click(main, R.id.next_view_button);
		assertTrue(AppDriver.currentFragment(main) instanceof IssueReporterFragment);
		// The next page is another IssueReporterFragment, titled with the button's label.
		assertEquals("Street lights", title(main));
		assertNull(view(main, R.id.issue_reporter_header_textview));
		assertEquals("Is the light out or flickering?", text(main, R.id.issue_reporter_dtree_textview));
		click(main, R.id.phone_action_button);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI uses the number with its surrounding spaces trimmed.
		assertEquals("tel:555-0199", dial.getDataString());

		assertEquals("Send report", text(main, R.id.issue_submit_button));
		click(main, R.id.issue_submit_button);
		confirmDisclaimer(main);
		// Confirming the disclaimer after submit empties the back stack and leaves some other
		// screen on top.
		assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
		assertNotNull(AppDriver.currentFragment(main));
		assertFalse(AppDriver.currentFragment(main) instanceof IssueReporterFragment);
	}
}
