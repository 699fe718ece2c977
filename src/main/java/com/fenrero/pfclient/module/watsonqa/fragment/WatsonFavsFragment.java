/*
 * Lists the stored favourite questions. Tapping one resends it to the question service, and
 * swiping one away asks for confirmation before removing it from the list and from storage. The
 * adapter is built on favsList itself, so tap positions and removals work on the same list.
 * Display settings are copied from the arguments into the base class.
 */
package com.fenrero.pfclient.module.watsonqa.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQAFavouritesManager;
import com.fenrero.pfclient.module.watsonqa.data.WatsonQuestionAsyncTask;
import com.fenrero.pfclient.util.OnSwipeListViewTouchListener;

import java.util.ArrayList;

public class WatsonFavsFragment extends WatsonBaseFragment {

    private ListView listView;
    private Bundle curArguments;
    private ArrayList<String> favsList;
    /**
     * Holds the question text just removed from the adapter, so it can be passed to the favourites
     * store after the loop.
     */
    private String tempFav;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_watson_favourites,
                null);
        setProgress((FrameLayout) layout.findViewById(R.id.fragment_watson_progress));

        curArguments = this.getArguments();
        setAnswerCSS(curArguments.getString("answer_css"));
        setAndroidBundle(curArguments.getString("androidBundle"));
        setLaunchText(curArguments.getString("appLaunchText"));
        setTargetData(curArguments.getString("targetData"));

        // Copied into an ArrayList because ArrayAdapter.remove changes its backing list, and a
        // plain array cannot shrink. Since the adapter wraps favsList, removals also update
        // favsList, keeping askQuestion's positions in step with the screen.
        String[] tempFavsList = WatsonQAFavouritesManager.allFavourites(getActivity());
        favsList = new ArrayList<>();
        for (int i = 0; i < tempFavsList.length; i++) {
            favsList.add(tempFavsList[i]);
        }
        listView = (ListView) layout.findViewById(R.id.watson_favourites_listview);
        final ArrayAdapter<String> favsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                favsList);
        listView.setAdapter(favsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askQuestion(position);

            }

        });

        // Swipe-to-dismiss: nothing is removed until the user confirms in the dialog.
        OnSwipeListViewTouchListener touchListener =
                new OnSwipeListViewTouchListener(listView, new OnSwipeListViewTouchListener.DismissCallbacks() {
                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        String deleteString = getActivity().getApplicationContext().getResources()
                                .getString(R.string.watson_delete_fav);
                        builder.setTitle(deleteString);
                        String messageString = getActivity().getApplicationContext().getResources()
                                .getString(R.string.watson_delete_confirm);
                        builder.setMessage(messageString);
                        String yesString = getActivity().getApplicationContext().getResources().getString(R.string.stock_yes);
                        builder.setPositiveButton(yesString, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Positions arrive highest first, so each removal leaves the lower
                                // indices still valid; for example, with [4, 1], row 4 is removed
                                // before row 1.
                                for (int position : reverseSortedPositions) {
                                    tempFav = favsAdapter.getItem(position);
                                    favsAdapter.remove(tempFav);
                                }
                                // Storage is keyed by question text, so the removed item's text is
                                // what gets toggled.
                                WatsonQAFavouritesManager.toggleFavourite(getActivity(), tempFav);
                                favsAdapter.notifyDataSetChanged();
                            }
                        });
                        String noString = getActivity().getApplicationContext().getResources().getString(R.string.stock_no);
                        // "No" only closes the dialog; the list and storage are left as they were.
                        builder.setNegativeButton(noString, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    }

                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }
                });
        listView.setOnTouchListener(touchListener);
        // The scroll listener comes from the same touch listener, so both work on the one swipe
        // state.
        listView.setOnScrollListener(touchListener.makeScrollListener());

        return layout;
    }

    /**
     * The position indexes favsList, which matches the adapter after any removals. Connection
     * values come from the arguments, and the overlay is shown before the task starts.
     */
    public void askQuestion(int position) {
        String username = curArguments.getString("watsonUser");
        String password = curArguments.getString("watsonPass");
        String url = curArguments.getString("watsonURL");
        String filters = curArguments.getString("watsonFilters");
        String question = favsList.get(position);

        showProgress();
        new WatsonQuestionAsyncTask(username, password, url, filters, getTargetData(), this).execute(question);
    }
}
