/*
 * Turns a CMS button into a screen: getFragment reads the button's target string and builds a
 * CollectorCardFragment from it, ignoring the Context argument.
 */
package com.fenrero.pfclient.module.collector_card;

import android.content.Context;

import com.fenrero.pfclient.module.collector_card.ui.fragment.CollectorCardFragment;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

public class CollectorCardButtonHandler implements ButtonDelegator.BaseButtonHandler
{
    public CollectorCardButtonHandler ()
    {
        
    }
    
    @Override
    public BaseFragment getFragment(CMSButton b, Context c)
    {
        String target = b.getTarget();
        
        // Whatever getTarget returns, null included, reaches the fragment unchanged.
        BaseFragment toReturn = new CollectorCardFragment(target);
        
        return toReturn;
    }
}
