package com.fenrero.pfclient.module.map;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part: Robolectric's own spinner shadow calls the OnItemSelectedListener inside
 * setSelection(int); a device calls it after the next layout, when the screen's options menu has
 * been made. This one leaves setSelection to the framework, so the listener runs as on a device.
 * It is registered for every run in robolectric.properties.
 */
@Implements(AbsSpinner.class)
public class ShadowSpinnerAsOnDevice extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(AbsSpinnerReflector.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
