/*
 * Shows the collector cards of one target as a list and opens an editor fragment for the card the
 * user taps. onCreateView inflates the layout and keeps the ListView. onResume then builds a new
 * CardListAdapter from the target's identifier and attaches it along with a tap handler. The
 * options menu has a toggle that switches delete mode and passes the new state to that adapter.
 * The toggle uses the adapter created in onResume, so it depends on onResume having run first.
 */
package com.fenrero.pfclient.module.collector_card.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.collector_card.data.CardListAdapter;
import com.fenrero.pfclient.module.collector_card.data.CollectorCard;
import com.fenrero.pfclient.module.collector_card.data.CollectorCardTarget;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

public class ListFragment extends BaseFragment {

    public CollectorCardTarget tObj;
    public CardListAdapter adapter;
    public ListView lView;
    public MenuItem toggleItem;
    /**
     * Whether the list is in delete mode; it starts false, only the toggle item flips it, and each
     * flip is handed to adapter.setDelete.
     */
    public boolean doDelete;

    public ListFragment(CollectorCardTarget tObj) {
        this.tObj = tObj;
        this.doDelete = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the toggle item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter is built on every resume, so coming back to this list from the back stack
        // always gives a fresh adapter for tObj.identifier.
        adapter = new CardListAdapter(getActivity(), tObj.identifier);
        // lView is assigned in onCreateView; if no view exists yet, the adapter is built but not
        // attached.
        if (lView != null) {
            lView.setAdapter(adapter);
            lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    ListView lView = (ListView) parent;
                    // The tapped item is read from the clicked list's own adapter and cast to
                    // CollectorCard. It is then opened in CreateFragment on the back stack, so
                    // Back returns to this list.
                    CollectorCard sel_card = (CollectorCard) lView.getAdapter().getItem(position);
                    DrawerBaseActivity drawer = (DrawerBaseActivity) getActivity();
                    drawer.showFragmentWithBackstack(new CreateFragment(tObj, sel_card));
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View toReturn = inflater.inflate(R.layout.fragment_collectorcard_list, null);

        lView = (ListView) toReturn.findViewById(R.id.fragment_collectorcard_list_list);

        return toReturn;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_collectorcard_list, menu);

        toggleItem = menu.findItem(R.id.fragment_collectorcard_list_toggle);
        if (toggleItem != null) {
            toggleItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item == toggleItem) {
                        // The title shows what the next tap will do: leaving delete mode restores
                        // the delete label, and entering it shows the done label.
                        if (doDelete) {
                            doDelete = false;
                            String done = getActivity().getResources().getString(R.string.stock_delete);
                            item.setTitle(done);
                        } else {
                            doDelete = true;
                            String delete = getActivity().getResources().getString(R.string.stock_done);
                            item.setTitle(delete);
                        }

                        adapter.setDelete(doDelete);
                    }
                    // Returning false does not consume the click, so normal menu item handling
                    // still runs after the toggle.
                    return false;
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }
}
