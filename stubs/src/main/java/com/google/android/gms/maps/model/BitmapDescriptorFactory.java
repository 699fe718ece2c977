/*
 * Stand-in for Google Play services' BitmapDescriptorFactory (com.google.android.gms.maps.model).
 * Why: the Maps part of Play services is not served in the API the app calls. Makes opaque
 * BitmapDescriptors; nothing is loaded (the app calls fromAsset on a worker thread).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor("resource 0x" + Integer.toHexString(resourceId));
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        return new BitmapDescriptor("asset " + assetName);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("stand-in BitmapDescriptorFactory: null bitmap");
        }
        return new BitmapDescriptor("bitmap " + image.getWidth() + "x" + image.getHeight());
    }
}
