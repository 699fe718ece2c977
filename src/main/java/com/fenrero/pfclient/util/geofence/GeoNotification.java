/*
 * Holds one location-triggered notification rule: its entity id, region, alert text, trigger and
 * action. It is Parcelable by packing every field into a Bundle under its own name, and CREATOR
 * rebuilds it through the Parcel constructor, so the keys in writeToParcel and that constructor
 * must match. getTriggerAsInt maps the text trigger onto the Geofence transition constants.
 */
package com.fenrero.pfclient.util.geofence;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;

public class GeoNotification implements Parcelable{

    /**
     * Set from the entity id, and used by BeaconNotifications as notification id, shown-today key
     * and request code.
     */
    private int notif_id;
    private String region_id;
    private String alert;
    private String trigger_value;
    private String trigger;
    private String action_value;
    private String action;

    public GeoNotification(int entity_id,
                           String region_id,
                           String alert,
                           String trigger_value,
                           String trigger,
                           String action_value,
                           String action){
        this.notif_id = entity_id;
        this.region_id = region_id;
        this.alert = alert;
        this.trigger_value = trigger_value;
        this.trigger = trigger;
        this.action_value = action_value;
        this.action = action;
    }

    /**
     * Reads exactly the one Bundle that writeToParcel wrote; a key absent from it comes back as 0
     * or null.
     */
    public GeoNotification(Parcel in){
        Bundle data = in.readBundle();
        this.notif_id = data.getInt("notif_id");
        this.region_id = data.getString("region_id");
        this.alert = data.getString("alert");
        this.trigger_value = data.getString("trigger_value");
        this.trigger = data.getString("trigger");
        this.action_value = data.getString("action_value");
        this.action = data.getString("action");
    }

    @Override
    public String toString(){
        // Joins the fields with ", " in declaration order, e.g. 42, r1, Hi, 1, region_enter, x, y.
        String s = this.notif_id
                + ", " + this.region_id
                + ", " + this.alert
                + ", " + this.trigger_value
                + ", " + this.trigger
                + ", " + this.action_value
                + ", " + this.action;
        return s;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle data = new Bundle();
        data.putInt("notif_id", this.notif_id);
        data.putString("region_id", this.region_id);
        data.putString("alert", this.alert);
        data.putString("trigger_value", this.trigger_value);
        data.putString("trigger", this.trigger);
        data.putString("action_value", this.action_value);
        data.putString("action", this.action);
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Bundle holds only strings and an int, no file descriptors.
        return 0;
    }

    /**
     * createFromParcel hands the Parcel to the Parcel constructor, which reads the Bundle back.
     */
    public static final Parcelable.Creator<GeoNotification> CREATOR = new Parcelable.Creator<GeoNotification>() {
        @Override
        public GeoNotification createFromParcel(Parcel data) {
            return new GeoNotification(data);
        }

        @Override
        public GeoNotification[] newArray(int size) {
            return new GeoNotification[size];
        }
    };

    public int getNotif_id() {
        return notif_id;
    }
    public void setNotif_id(int notif_id) {
        this.notif_id = notif_id;
    }
    public String getRegion_id() {
        return region_id;
    }
    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }
    public String getAlert() {
        return alert;
    }
    public void setAlert(String alert) {
        this.alert = alert;
    }
    public String getTrigger_value() {
        return trigger_value;
    }
    public void setTrigger_value(String trigger_value) {
        this.trigger_value = trigger_value;
    }

    /**
     * "region_exit" gives GEOFENCE_TRANSITION_EXIT, "region_enter" gives GEOFENCE_TRANSITION_ENTER
     * and any other text gives -1; trigger must not be null, since equals is called on it.
     */
    public int getTriggerAsInt(){
        return this.trigger.equals(GeofenceConstants.EXIT) ?
                Geofence.GEOFENCE_TRANSITION_EXIT :
                this.trigger.equals(GeofenceConstants.ENTER) ?
                        Geofence.GEOFENCE_TRANSITION_ENTER :
                        -1;
    }

    public String getTrigger() {
        return trigger;
    }
    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }
    public String getAction_value() {
        return action_value;
    }
    public void setAction_value(String action_value) {
        this.action_value = action_value;
    }
    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }
}
