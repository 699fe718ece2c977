/*
 * Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps).
 * Why: the Maps part of Play services is not served in the API the app calls, and its map
 * renderer cannot run here. This GoogleMap keeps what it is given: markers, polylines, the
 * camera, the my-location flag and the listeners. Its MapView draws the markers and polylines.
 * The map counts as loaded at once: an OnMapLoadedCallback is posted to the main thread when set.
 * Camera moves and animations take effect at once (a CancelableCallback gets onFinish()).
 *
 * For tests (stand-in only): getMarkers(), getPolylines() give what is on the map now;
 * performMarkerClick(Marker) and performInfoWindowClick(Marker) click as a user would: a marker
 * click goes to the OnMarkerClickListener, and if there is none or it returns false, the default
 * takes place (the marker's info window is shown and the camera centres on it).
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            view.postInvalidate();
        }
    };
    private int nextMarkerId;
    private int nextPolylineId;
    private volatile CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private volatile boolean myLocationEnabled;
    private volatile OnMarkerClickListener markerClickListener;
    private volatile OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("stand-in GoogleMap: a marker needs a position");
        }
        Marker m;
        synchronized (this) {
            m = new Marker("m" + nextMarkerId++, options, redraw);
            markers.add(m);
        }
        redraw.run();
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p;
        synchronized (this) {
            p = new Polyline("pl" + nextPolylineId++, options, redraw);
            polylines.add(p);
        }
        redraw.run();
        return p;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        List<Marker> ms;
        List<Polyline> ps;
        synchronized (this) {
            ms = new ArrayList<Marker>(markers);
            ps = new ArrayList<Polyline>(polylines);
            markers.clear();
            polylines.clear();
        }
        for (Marker m : ms) {
            m.remove();
        }
        for (Polyline p : ps) {
            p.remove();
        }
        redraw.run();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        redraw.run();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** The stand-in map is loaded at once: the callback is posted to the main thread. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    // ---- for tests and for MapView (stand-in only) ----

    /** The markers now on the map (removed ones left out), in the order they were added. */
    public synchronized List<Marker> getMarkers() {
        List<Marker> out = new ArrayList<Marker>();
        for (Marker m : markers) {
            if (!m.isRemoved()) {
                out.add(m);
            }
        }
        return out;
    }

    /** The polylines now on the map (removed ones left out), in the order they were added. */
    public synchronized List<Polyline> getPolylines() {
        List<Polyline> out = new ArrayList<Polyline>();
        for (Polyline p : polylines) {
            if (!p.isRemoved()) {
                out.add(p);
            }
        }
        return out;
    }

    /** Clicks a marker as a user would; returns what the listener returned (false if none). */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener l = markerClickListener;
        boolean consumed = l != null && l.onMarkerClick(marker);
        if (!consumed) {
            marker.showInfoWindow();
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
        return consumed;
    }

    /** Clicks a marker's info window as a user would. */
    public void performInfoWindowClick(Marker marker) {
        OnInfoWindowClickListener l = infoWindowClickListener;
        if (l != null) {
            l.onInfoWindowClick(marker);
        }
    }
}
