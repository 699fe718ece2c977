package com.fenrero.pfclient.module.map;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * The host's part: for an app that targets below 30, the framework has the device's media store
 * index the file:// address of a camera intent's EXTRA_OUTPUT and hands the camera the address it
 * answers. Robolectric has no media store, so this answers with the file's own address. It is
 * registered for every run in robolectric.properties.
 */
@Implements(MediaStore.class)
public class ShadowMediaStoreScanFile extends ShadowMediaStore {

    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        return Uri.fromFile(file);
    }
}
