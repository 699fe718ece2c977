/*
 * Builds the mood tracker screen for one MoodTarget. onCreate makes the form, timeline and graph
 * child fragments, and onCreateView registers them as three tabs of a TabbedFragment placed in the
 * content frame. onCreateView also shows a one-time first-use message, keyed by the target's
 * identifier in MoodSettings. Key presses go to the tab fragment first; if it does not consume
 * them, the fragment's own back stack entry is popped.
 */
package com.fenrero.pfclient.module.moodtracker.ui.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.moodtracker.data.MoodSettings;
import com.fenrero.pfclient.module.moodtracker.data.MoodTarget;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

public class MoodTrackerFragment extends BaseFragment implements DrawerBaseActivity.FragmentKeyPress{

	private TabbedFragment tabFrag;

	private MoodTarget mTar;
	public MoodTrackerFragment(MoodTarget mTar){
		this.setMoodTarget(mTar);

		// handleKeyDown pops the back stack back to and including this name, so the entry that
		// shows this fragment must use it.
		stack_id = "mood-tracker-fragment-stack";
	}

	private FormFragment form;
	private TimelineFragment timeline;
	private GraphFragment graph;

	public void setMoodTarget(MoodTarget mTar){
		this.mTar = mTar;
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The children capture mTar here, so the target must be set before onCreate; a later
		// setMoodTarget call does not reach them.
		form = new FormFragment(mTar);

		timeline = new TimelineFragment(mTar);

		graph = new GraphFragment(mTar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View toReturn = inflater.inflate(R.layout.fragment_moodtracker, null);

		final FrameLayout content = (FrameLayout) toReturn.findViewById(R.id.fragment_moodtracker_content);

        FragmentManager manager = getFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();

		tabFrag = new TabbedFragment();

		// Tabs get indices in the order they are added: form 0, timeline 1, graph 2. Tab 0 is
		// shown first. TabbedFragment only makes a tab clickable when its action is non-null, so
		// these empty actions are still required.
		tabFrag.addFragment(mTar.tab_mood_text, form,
				new TabbedFragment.TabAction() {

			@Override
			public void doAction() {
				//do nothing
			}
		});
		tabFrag.addFragment(mTar.tab_timeline_text, timeline,
				new TabbedFragment.TabAction() {

			@Override
			public void doAction() {
				//do nothing
			}
		});
		tabFrag.addFragment(mTar.tab_graph_text, graph,
				new TabbedFragment.TabAction() {

			@Override
			public void doAction() {
				//do nothing
			}
		});

        transaction.add(content.getId(), tabFrag, null);
        transaction.commit();

		// The first-use flag is stored per target identifier, so each target shows its own message
		// once.
		final MoodSettings mSet = new MoodSettings(mTar.identifier, this.getActivity());
		boolean shownFirstUse = mSet.wasFirstUseShown();
		// The flag is saved only from the OK button. If the dialog is dismissed any other way, it
		// appears again the next time the view is created.
		if (!shownFirstUse){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(mTar.first_use);
			builder.setNeutralButton(R.string.stock_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MoodSettings mSet = new MoodSettings(mTar.identifier, MoodTrackerFragment.this.getActivity());
					mSet.setFirstUseShown();
				}
			});
			builder.show();
		}

		return toReturn;
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event){
		boolean toReturn = false;

		// The result is false only when the tab fragment declines the key and the activity is
		// gone. In every other case the key is treated as consumed.
		if (tabFrag.handleKeyEvent(keyCode, event)){
			toReturn = true;
		}else{
			DrawerBaseActivity dba = (DrawerBaseActivity)getActivity();
			if (dba != null){
				dba.popToAndIncludingBackstack(stack_id);
				// Clearing curFragment after popping stops the activity from routing further keys
				// to this fragment.
				dba.curFragment = null;

				toReturn = true;
			}
		}

		return toReturn;
	}
}
