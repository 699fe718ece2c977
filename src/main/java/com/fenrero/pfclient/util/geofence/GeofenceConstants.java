/*
 * String constants for the geofence code: trigger names compared in
 * GeoNotification.getTriggerAsInt, schedule-related names, and the SharedPreferences file and
 * keys.
 */
package com.fenrero.pfclient.util.geofence;

public final class GeofenceConstants {

    public static final String ENTER = "region_enter";
    public static final String EXIT = "region_exit";
    public static final String SCHEDULE = "schedule";
    public static final String START = "start";
    public static final String END = "end";
    public static final String DAYS = "days";
    public static final String DATE = "date";
    public static final String RECURRENCE = "recurrence";

    /**
     * PREFERENCE_ENABLED lives in this file; isGeoEnabled reads it with default true and
     * toggleGeoEnabled writes it.
     */
    public static final String GEOFENCE_PREFERENCES = "geofence_preferences";
    public static final String REGISTERED_GEOFENCES = "registered_geofences";
    public static final String PREFERENCE_ENABLED = "preference_enabled";
    public static final String GEO_NOTIF_IDS = "geo_notif_ids";
    public static final String GEO_IDS = "geo_ids";
}
