package com.fenrero.pfclient.util;

/**
 * One address found by the waste-collection search, with the collection zone it belongs to.
 */
public class WasteCollectionAddress {

	private String zone_image_url;
	private String number;
	private String name;
	private String zone_name;

	public String getZone_image_url() {
		return zone_image_url;
	}

	public void setZone_image_url(String zone_image_url) {
		this.zone_image_url = zone_image_url;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/** The street name. */
	public void setName(String name) {
		this.name = name;
	}

	public String getZone_name() {
		return zone_name;
	}

	public void setZone_name(String zone_name) {
		this.zone_name = zone_name;
	}

	/**
	 * The row text in the search list and the title of the zone image, e.g. "12 Main Street".
	 */
	@Override
	public String toString() {
		return number + " " + name;
	}
}
