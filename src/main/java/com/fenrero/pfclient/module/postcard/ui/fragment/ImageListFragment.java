/*
 * Lists the images of one named image list and opens a tapped image in its own screen. onCreate
 * reads the list key from the arguments bundle. onCreateView loads the client info, looks up that
 * list and fills a ListView with the image names. A row tap builds arguments holding the image's
 * media URL and update timestamp, then pushes an ImageListImageFragment onto the activity's back
 * stack.
 */
package com.fenrero.pfclient.module.postcard.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.DrawerBaseActivity;
import com.fenrero.pfclient.module.politician2.data.CMSPaths;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.module.test.data.imp.ImageObject;
import com.fenrero.pfclient.module.test.data.imp.ImagelistObject;

import java.util.ArrayList;

public class ImageListFragment extends BaseFragment
{
    /**
     * Starts empty in onCreate and is replaced by the loaded list's array, so a row position maps
     * straight to an index in this array.
     */
    private ImageObject[] images;
    private String target;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        images = new ImageObject[0];
        Bundle curArguments = getArguments();
        if(curArguments != null)
        {
            // Stays null when the fragment has no arguments; it is the key passed to getImagelist.
            target = curArguments.getString("com.fenrero.pfclient.bundle.TARGET");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_image_list, null);
        final ListView lv = (ListView) layout.findViewById(R.id.image_list_listview);
        final ClientInfoObject cio = ClientInfoObject.initFromJSONManager(getActivity());
        ImagelistObject imageList = cio.getImagelist(target);

        // When the key names no list, the layout is returned with an empty ListView and no click
        // handler.
        if (imageList != null)
        {
            ArrayList<String> image_names = new ArrayList<String>();
            images = imageList.images;

            // Names are added in array order, so adapter position equals array index; for example,
            // the third row (pos 2) opens images[2].
            for (ImageObject i : images)
            {
                image_names.add(i.name);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, image_names);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
                {
                    // open the clicked image in its own fragment
                    if (images.length > 0 && images.length >= pos + 1)
                    {
                        // The guard rejects positions past the end: with 3 images, pos 3 fails
                        // because 3 >= 4 is false.
                        ImageObject i = images[pos];
                        // The stored path is turned into a full media URL, and the update
                        // timestamp is sent with it under the keys the image fragment reads back.
                        String image_url = CMSPaths.getMedia_URL(getActivity(), i.getUrl());
                        long timestamp = i.getUrlUpdated();
                        Bundle args = new Bundle();
                        args.putString("image_url", image_url);
                        args.putLong("timestamp", timestamp);
                        BaseFragment frag = new ImageListImageFragment();
                        // The image name becomes the action bar title of the pushed fragment.
                        frag.setActionBarTitle(i.name);
                        frag.setArguments(args);
                        DrawerBaseActivity parentActivity = (DrawerBaseActivity) getActivity();
                        // The host must be a DrawerBaseActivity for this cast; pushing with the
                        // back stack lets Back return to this list.
                        parentActivity.showFragmentWithBackstack(frag);
                    }
                }
            });
        }
        return layout;
    }

}
