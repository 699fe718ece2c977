/*
 * Shows the contest terms and conditions. The HTML body from the client info object is loaded into
 * a WebView, and releasing the back key sends an analytics event recording that the contest was
 * abandoned at this step. A Done menu item pops the fragment back stack.
 */
package com.fenrero.pfclient.module.contest.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

/**
 * Displays the contest terms and conditions.
 */
public class DisplayTermsFragment extends BaseFragment
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the Done item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rView;
        rView = inflater.inflate(R.layout.fragment_contest_display_terms, null);

        // get terms and add to display

        ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());

        String terms = cio.contest_terms_and_conditions_body_text;

        WebView wView = (WebView) rView.findViewById(R.id.fragment_contest_display_terms_terms);
        wView.setClickable(false);
        wView.loadDataWithBaseURL( null, terms, "text/html", "utf-8", null );

        rView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean toReturn = false;

                // Only the release half of the back key is consumed and logged. The down event
                // returns false, so the press still propagates to other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
                    // user put up back button on terms and conditions
                    toReturn = true;
                    EasyTracker.getInstance(getActivity()).send(MapBuilder
                                    .createEvent("act_sli_contest",
                                                 "sub_contest_aborted_on_terms_and_conditions",
                                                 "",
                                                 null)
                            .build());
                }

                return toReturn;
            }
        });

        return rView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_contest_display_terms, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean toReturn;

        int curItemId = item.getItemId();
        if (curItemId == R.id.menu_fragment_contest_display_terms_done)
        {
            toReturn = true;
            // popBackStackImmediate removes this fragment synchronously through the activity's
            // fragment manager before the click handler returns.
            getActivity().getFragmentManager().popBackStackImmediate();
        } else {
            // default menu click handler
            toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

}
