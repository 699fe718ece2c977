/*
 * Supplies the screen a CMS button opens in the postcard module: getFragment ignores both the
 * button and the context and returns a new PostcardMenuFragment on every call.
 */
package com.fenrero.pfclient.module.postcard;

import android.content.Context;

import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;
import com.fenrero.pfclient.module.postcard.ui.fragment.PostcardMenuFragment;

public class PostcardButtonHandler implements ButtonDelegator.BaseButtonHandler
{
    @Override
    public BaseFragment getFragment(CMSButton button, Context context)
    {
        PostcardMenuFragment frag = new PostcardMenuFragment();
        return frag;
    }

}
