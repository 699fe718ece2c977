/*
 * Plain holder for a latitude and longitude pair stored as doubles.
 */
package com.fenrero.pfclient.module.directory.data;

public class EntityLocation {
	
	public EntityLocation(double lat, double lng) {
		
		this.latitude = lat;
		this.longitude = lng;
		
	}
	
	public double latitude;
	
	public double longitude;

}
