/*
 * Lists the postcards saved in default shared preferences and lets the user open one for editing
 * or swipe it away to delete it. onCreate parses the JSON array stored under postcard_data into
 * Postcard objects. When none are found, it shows a dialog whose OK button pops the fragment.
 * onCreateView shows the postcards in a ListView through a PostcardListAdapter. A tap sends the
 * postcard, as JSON, to a PostcardCreateNewFragment, and a swipe asks for confirmation before
 * removing the row. deletePostcard rewrites the whole stored array from the in-memory postcards
 * list.
 */
package com.fenrero.pfclient.module.postcard.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.politician2.ui.view.PostcardImageView;
import com.fenrero.pfclient.util.OnSwipeListViewTouchListener;
import com.fenrero.pfclient.util.Postcard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostcardEditExistingFragment extends BaseFragment
{
    private ArrayList<Postcard> postcards;
    /**
     * After a confirmed swipe, holds the last postcard taken out of the adapter so it can be
     * passed to deletePostcard.
     */
    Postcard tempPostcard = new Postcard();

    private void updatePostcardList()
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        postcards = new ArrayList<Postcard>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        ArrayList<Postcard> templist = new ArrayList<Postcard>();
        // The empty-string default means nothing was ever saved, and parsing is skipped.
        String postcardString = sp.getString("postcard_data", "");
        if (!postcardString.isEmpty() && !postcardString.equals(""))
        {
            try
            {
                JSONArray postcardArray = new JSONArray(postcardString);

                // Each element goes through PostcardJSON into a Postcard; for example, a stored
                // array of three objects yields three list rows.
                for (int i = 0; i < postcardArray.length(); i++)
                {
                    JSONObject j = postcardArray.getJSONObject(i);
                    Postcard.PostcardJSON pJSON = new Postcard.PostcardJSON(j);
                    Postcard p = new Postcard(pJSON);
                    templist.add(p);
                }
            }
            catch (JSONException e)
            {
                // A malformed element stops the loop there, and postcards parsed before it stay in
                // templist.
                e.printStackTrace();
            }
        }
        postcards = templist;
        // An empty result, from no saved data or a failure on the first element, brings up the
        // prompt; the empty list view is still built behind it.
        if(postcards.size() == 0) {
            String errMessage = getActivity().getResources().getString(R.string.postcard_prompt_none_saved);
            String btnNeutral = getActivity().getResources().getString(R.string.stock_ok);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(errMessage);
            builder.setNeutralButton(btnNeutral, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    DrawerBaseActivity parent = (DrawerBaseActivity) getActivity();
                    parent.popFragment();
                }
            });
            builder.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View toReturn = null;
        // postcards is set in onCreate, so a view is built whenever onCreate has run; otherwise
        // null is returned.
        if (postcards != null)
        {
            final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_postcard_list, null);
            ListView lv = (ListView) layout.findViewById(R.id.postcard_listView);
            final PostcardListAdapter adapter = new PostcardListAdapter(getActivity().getBaseContext(), postcards);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new PostcardItemClickListener());

            // Create a ListView-specific touch listener. ListViews are given special treatment because
            // by default they handle touches for their list items... i.e. they're in charge of drawing
            // the pressed state (the list selector), handling list item clicks, etc.
            OnSwipeListViewTouchListener touchListener =
                    new OnSwipeListViewTouchListener(
                            lv,
                            new OnSwipeListViewTouchListener.DismissCallbacks()
                            {
                                @Override
                                public boolean canDismiss(int position)
                                {
                                    // Every row may be swiped away.
                                    return true;
                                }

                                @Override
                                public void onDismiss(ListView listView, final int[] reverseSortedPositions)
                                {
                                    // Removal waits for the Yes button; No only closes the dialog.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    String deleteString = getActivity().getApplicationContext().getResources().getString(R.string.stock_delete);
                                    builder.setTitle(deleteString);
                                    String messageString = getActivity().getApplicationContext().getResources().getString(R.string.postcard_prompt_delete_query);
                                    builder.setMessage(messageString);
                                    String yesString = getActivity().getApplicationContext().getResources().getString(R.string.stock_yes);
                                    builder.setPositiveButton(yesString, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Each dismissed position's postcard is taken out of
                                            // the adapter, and tempPostcard ends as the last one
                                            // taken.
                                            for (int position : reverseSortedPositions)
                                            {
                                                tempPostcard = (Postcard) adapter.getItem(position);
                                                adapter.remove(tempPostcard);
                                            }
                                            // deletePostcard drops tempPostcard from postcards and
                                            // then rewrites the stored array.
                                            deletePostcard(tempPostcard);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                    String noString = getActivity().getApplicationContext().getResources().getString(R.string.stock_no);
                                    builder.setNegativeButton(noString, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();
                                }
                            });
            lv.setOnTouchListener(touchListener);
            // Setting this scroll listener is required to ensure that during ListView scrolling,
            // we don't look for swipes.
            lv.setOnScrollListener(touchListener.makeScrollListener());
            toReturn = layout;
        }
        return toReturn;
    }

    private void deletePostcard(Postcard p)
    {
        // Matching uses equals, so the entry equal to p is the one removed.
        for (Postcard postcard : postcards)
        {
            if (postcard.equals(p))
            {
                postcards.remove(p);
            }
        }

        // The stored array is rebuilt from the postcards that remain; an entry that fails to
        // convert is logged and left out, and the rest are still saved.
        JSONArray array = new JSONArray();
        for (Postcard postcard : postcards)
        {
            try
            {
                Postcard.PostcardJSON pJson = new Postcard.PostcardJSON(postcard);
                array.put(pJson);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        // Only postcard_data is replaced, other keys stay; commit() writes synchronously.
        editor.putString("postcard_data", array.toString());
        editor.commit();
    }

    // opens the clicked postcard for editing
    public class PostcardItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
        {
            // get the postcard shown in the clicked row
            PostcardImageView p_view = (PostcardImageView) ((LinearLayout) view).getChildAt(0);
            Postcard clickedPostcard = p_view.getPostcard();
            // If the JSON conversion throws, the catch block is empty, so the tap opens nothing.
            try
            {
                // The postcard is sent as a JSON string under postcard_json in the arguments of a
                // new PostcardCreateNewFragment.
                Postcard.PostcardJSON clickedPostcardJSON = new Postcard.PostcardJSON(clickedPostcard);
                Bundle args = new Bundle();
                args.putString("postcard_json",
                        clickedPostcardJSON.toString());
                PostcardCreateNewFragment frag = new PostcardCreateNewFragment();
                frag.setArguments(args);
                DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
                String edtString = getActivity().getResources().getString(R.string.postcard_edit_title);
                // The edit screen gets the postcard edit title, and Back returns to this list.
                frag.setActionBarTitle(edtString);
                parentActivity.showFragmentWithBackstack(frag);

            }
            catch (JSONException e)
            {

            }


        }
    }


}
