/*
 * Registers or removes Google Play Services geofences depending on whether the feature is
 * configured and enabled. init builds a GoogleApiClient and picks connection callbacks from the
 * enabled preference: once connected, setupCallbacks adds geofences for the regions from the
 * database, while clearCallbacks removes the geofences tied to the service PendingIntent.
 * RegionUtils keeps the registered list in preferences so later runs add and remove by difference.
 * toggleGeoEnabled writes the preference and calls init again so the change takes effect.
 */
package com.fenrero.pfclient.util.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.fenrero.pfclient.core.util.PLog;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;

import java.util.ArrayList;

public class GeoRegionService {

    /**
     * Shared by all instances, so a new init disconnects the client of an earlier one and only one
     * client stays live.
     */
    private static GoogleApiClient lastClient;
    private GoogleApiClient googleApiClient;
    private GeofencingRequest geofencingRequest;
    private Context context;

    public GeoRegionService(Context context){
        this.context = context;
    }

    /**
     * Does nothing unless isConfigured holds. Connecting is asynchronous; the geofence work
     * happens later in onConnected of the chosen callbacks, not in this call.
     */
    public synchronized void init() {
        if (isConfigured(this.context)){
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.context);
            if (isGeoEnabled(this.context)) {
                builder.addConnectionCallbacks(setupCallbacks);
            } else {
                builder.addConnectionCallbacks(clearCallbacks);
            }
            builder.addOnConnectionFailedListener(onConnFailedListener);
            builder.addApi(LocationServices.API);
            if (lastClient != null) {
                lastClient.disconnect();
            }
            this.googleApiClient = builder.build();
            lastClient = this.googleApiClient;
            this.googleApiClient.connect();
        }
    }

    private GoogleApiClient.ConnectionCallbacks clearCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            PLog.t("GeoRegionService::onConnected :: Connected to GoogleApiClient");
            clearGeofences();
        }

        @Override
        public void onConnectionSuspended(int i) {
            // The connection has been interrupted; reconnect.
            if (googleApiClient != null){
                googleApiClient.connect();
            }
        }
    };

    /**
     * Removing by PendingIntent drops all geofences registered with it, then the stored list is
     * cleared to match; nothing happens while the client is null or not connected.
     */
    public synchronized void clearGeofences(){
        if(googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.GeofencingApi.removeGeofences(
                    googleApiClient,
                    getGeofencePendingIntent()
            );
            RegionUtils.clearRegionsInPreferences(this.context);
        }
    }

    private GoogleApiClient.ConnectionCallbacks setupCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            PLog.t("GeoRegionService::onConnected :: Connected to GoogleApiClient");
            setUpGeofences();
        }

        @Override
        public void onConnectionSuspended(int i) {
            // The connection has been interrupted; reconnect.
            if (googleApiClient != null){
                googleApiClient.connect();
            }
        }
    };

    private GoogleApiClient.OnConnectionFailedListener onConnFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            PLog.t("GeoRegionService::onConnectionFailed :: Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        }
    };

    /**
     * Geofences that are no longer wanted are removed (worked out against the stored list) before
     * the new set is added; the stored list then becomes the DB's regions. If there is nothing to
     * add, the request is null and only the removal takes place. A SecurityException is thrown
     * when the location permission is not granted.
     */
    private void setUpGeofences() {
        if (googleApiClient.isConnected()){
            try {
                ArrayList<String> toRemove = RegionUtils.getGeofencesToRemove(this.context);
                if ((toRemove != null) && !toRemove.isEmpty()){
                    LocationServices.GeofencingApi.removeGeofences(googleApiClient, toRemove);
                }
                GeofencingRequest geofencingRequest = makeGeofencingRequest();
                PendingIntent geofencePendingIntent = getGeofencePendingIntent();
                if ((geofencingRequest != null ) && (geofencePendingIntent != null)){
                    LocationServices.GeofencingApi.addGeofences(googleApiClient,
                        geofencingRequest,
                        geofencePendingIntent
                    ).setResultCallback(resultCallback);
                }
                // The stored list is replaced as soon as the add call is issued, without waiting
                // for its result, and it becomes the full DB list rather than only the regions
                // just added.
                RegionUtils.exportRegionsToPreferences(this.context, RegionUtils.getDBRegions(this.context));
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    private ResultCallback<Status> resultCallback = new ResultCallback<Status>() {
        @Override
        public void onResult(Status status) {
            if (status.isSuccess()) {
            }
        }
    };

    /**
     * Request code 0 with the same explicit intent gives the same PendingIntent on every call,
     * which lets clearGeofences remove what setUpGeofences added; FLAG_UPDATE_CURRENT keeps the
     * existing one and updates its extras.
     */
    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(this.context, GeofenceTransitionsIntentService.class);
        PendingIntent geoServiceIntent =
                PendingIntent.getService(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return geoServiceIntent;
    }

    /**
     * Returns null when no regions convert to geofences.
     */
    private GeofencingRequest makeGeofencingRequest(){
        GeofencingRequest toReturn = null;
        ArrayList<RegionObject> regionsToAdd = RegionUtils.getRegionsToAdd(this.context);
        ArrayList<Geofence> toAdd = RegionUtils.convertRegionsToGeofences(this.context, regionsToAdd);
        if ((toAdd != null) && (toAdd.size() > 0)){
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            // INITIAL_TRIGGER_ENTER makes a geofence fire an enter transition at once if the
            // device is already inside it when added.
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
            builder.addGeofences(toAdd);
            toReturn = builder.build();
        }
        return toReturn;
    }

    /**
     * True only when the client info names both a notification category and a region category with
     * ids above zero; e.g. 5 and 0 gives false.
     */
    public static boolean isConfigured(Context context){
        boolean toReturn = false;
        ClientInfoObject cio = ClientInfoObject.initFromJSONManager(context);
        Number notif_id = cio.geo_category_for_notifications;
        Number region_id = cio.geo_category_for_regions;
        if ((notif_id.intValue() > 0) && (region_id.intValue() > 0)){
            toReturn = true;
        }
        return toReturn;
    }

    /**
     * Defaults to true, so geofencing counts as enabled until toggleGeoEnabled stores false.
     */
    public static boolean isGeoEnabled(Context context){
        SharedPreferences sp = context.getSharedPreferences(GeofenceConstants.GEOFENCE_PREFERENCES, Context.MODE_PRIVATE);
        boolean val = sp.getBoolean(GeofenceConstants.PREFERENCE_ENABLED, true);
        return val;
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so the
     * init below already reads the new value.
     */
    public static void toggleGeoEnabled(Context context, boolean value){
        SharedPreferences sp = context.getSharedPreferences(GeofenceConstants.GEOFENCE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(GeofenceConstants.PREFERENCE_ENABLED, value);
        editor.apply();
        GeoRegionService service = new GeoRegionService(context);
        service.init();
    }
}
