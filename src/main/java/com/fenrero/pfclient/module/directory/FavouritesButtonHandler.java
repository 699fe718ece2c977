/*
 * Supplies the fragment for a favourites CMS button. Each call builds a new, unconfigured
 * FavouritesEntryListFragment and ignores the button and context passed in.
 */
package com.fenrero.pfclient.module.directory;

import android.content.Context;

import com.fenrero.pfclient.module.directory.ui.fragment.FavouritesEntryListFragment;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

public class FavouritesButtonHandler implements ButtonDelegator.BaseButtonHandler
{
    @Override
    public BaseFragment getFragment(CMSButton button, Context context)
    {
        FavouritesEntryListFragment pFrag;
        pFrag = new FavouritesEntryListFragment();

        return pFrag;
    }
}
