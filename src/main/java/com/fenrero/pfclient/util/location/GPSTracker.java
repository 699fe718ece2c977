/*
 * Reads a position when constructed and again on each getLocation() call, preferring the GPS
 * provider's last fix and falling back to the network provider's. The result is kept in location
 * and canGetLocation for the getters. The address methods reverse-geocode that stored fix, and
 * showSettingsAlert offers the system location settings.
 */
package com.fenrero.pfclient.util.location;

import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's current position, taken from the last fix of the GPS or network provider when it
 * is made. Latitude and longitude are 0.0 when there is no fix.
 */
public class GPSTracker {

	private final Context context;
	private Location location;
	private boolean canGetLocation;

	public GPSTracker(Context context) {
		this.context = context;
		getLocation();
	}

	/**
	 * No fix is requested, so location is null until a last fix exists; canGetLocation is still
	 * true then if either provider is enabled. A missing location permission surfaces as
	 * SecurityException and gives null and false.
	 */
	public Location getLocation() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			location = null;
			if (gps) {
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null && network) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			canGetLocation = gps || network || location != null;
		} catch (SecurityException e) {
			location = null;
			canGetLocation = false;
		}
		return location;
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return location == null ? 0.0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0.0 : location.getLongitude();
	}

	/** Offers the location settings; a dialog needs an activity, so other contexts show nothing. */
	public void showSettingsAlert() {
		if (!(context instanceof Activity)) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("Location")
				.setMessage("Location is not enabled. Open the settings?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public String getAddressLine(Context c) {
		Address address = getAddress(c);
		return address == null ? null : address.getAddressLine(0);
	}

	public String getCityLine(Context c) {
		Address address = getAddress(c);
		return address == null ? null : address.getLocality();
	}

	/**
	 * Asks the Geocoder for at most one address of the stored fix; no fix, an empty result or any
	 * failure, such as no network, gives null, which both line getters pass on.
	 */
	private Address getAddress(Context c) {
		if (location == null) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(c, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		} catch (Exception e) {
			return null;
		}
	}
}
