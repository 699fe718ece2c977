/*
 * Stand-in for Google Play services' LatLngBounds (com.google.android.gms.maps.model).
 * Why: the Maps part of Play services is not served in the API the app calls. A plain
 * south-west / north-east box. Builder.build() throws IllegalStateException when nothing was
 * included (the app relies on that). Longitudes are taken as plain numbers: a box is not
 * wrapped across the 180th meridian.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest == null || northeast == null) {
            throw new NullPointerException("stand-in LatLngBounds: both corners are needed");
        }
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("stand-in LatLngBounds: south of north ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {
        private boolean any;
        private double south;
        private double north;
        private double west;
        private double east;

        public Builder include(LatLng point) {
            if (!any) {
                south = north = point.latitude;
                west = east = point.longitude;
                any = true;
            } else {
                south = Math.min(south, point.latitude);
                north = Math.max(north, point.latitude);
                west = Math.min(west, point.longitude);
                east = Math.max(east, point.longitude);
            }
            return this;
        }

        public LatLngBounds build() {
            if (!any) {
                throw new IllegalStateException("stand-in LatLngBounds: no point was included");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLngBounds && southwest.equals(((LatLngBounds) o).southwest)
                && northeast.equals(((LatLngBounds) o).northeast);
    }

    @Override
    public int hashCode() {
        return 31 * southwest.hashCode() + northeast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
