/*
 * Builds the fragment for a button by passing the button's target string to a new
 * MapFavWebcamsFragment under the "com.fenrero.pfclient.bundle.TARGET" argument key. The context
 * is not used, and each call makes a new fragment.
 */
package com.fenrero.pfclient.module.map;

import android.content.Context;
import android.os.Bundle;

import com.fenrero.pfclient.module.map.ui.fragment.MapFavWebcamsFragment;
import com.fenrero.pfclient.module.politician2.data.ButtonDelegator;
import com.fenrero.pfclient.module.politician2.data.CMSButton;
import com.fenrero.pfclient.module.politician2.ui.fragment.BaseFragment;

public class WeatherWebcamButtonHandler implements ButtonDelegator.BaseButtonHandler {
    @Override
    public BaseFragment getFragment(CMSButton b, Context c) {
        String target = b.getTarget();

        Bundle fArgs = new Bundle();
        fArgs.putString("com.fenrero.pfclient.bundle.TARGET", target);

        BaseFragment hFrag = new MapFavWebcamsFragment();

        hFrag.setArguments(fArgs);
        return hFrag;
    }
}
