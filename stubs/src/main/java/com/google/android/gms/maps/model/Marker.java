/*
 * Stand-in for Google Play services' Marker (com.google.android.gms.maps.model).
 * Why: the Maps part of Play services is not served in the API the app calls. A marker held by
 * the stand-in GoogleMap: its id ("m0", "m1", ...), position, title, snippet and whether its
 * info window is shown. equals is identity, as the app expects.
 * The public constructor and isRemoved() are stand-in plumbing for GoogleMap (another package);
 * isInfoWindowShown() and getSnippet() let a test read what the app did.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Runnable onChange;
    private volatile String title;
    private volatile String snippet;
    private volatile boolean infoWindowShown;
    private volatile boolean removed;

    /** Stand-in plumbing: made by GoogleMap.addMarker; onChange redraws the map. */
    public Marker(String id, MarkerOptions options, Runnable onChange) {
        this.id = id;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.onChange = onChange;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        changed();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        changed();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        removed = true;
        infoWindowShown = false;
        changed();
    }

    /** Stand-in plumbing: true once remove() was called or the map was cleared. */
    public boolean isRemoved() {
        return removed;
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " title=" + title + " icon=" + icon + "}";
    }
}
