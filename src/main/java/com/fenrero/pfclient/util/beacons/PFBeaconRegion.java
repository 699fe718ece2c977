/*
 * A beacon Region that also carries a display name, which getRegionDebugInfo puts into a
 * multi-line text summary.
 */
package com.fenrero.pfclient.util.beacons;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

public class PFBeaconRegion extends Region{
	
	protected String regionName;

	public PFBeaconRegion(String uniqueId, Identifier id1, Identifier id2,
			Identifier id3, String regionName) {
		super(uniqueId, id1, id2, id3);
		this.regionName = regionName;
	}
	
	/**
	 * Gives the name, the first identifier, a "Major: x Minor: y" line and then an empty line,
	 * each ended by the system line separator.
	 */
	public String getRegionDebugInfo(){
		String s = this.regionName + System.getProperty ("line.separator");
		s += this.getId1() + System.getProperty ("line.separator");
		s += "Major: " + this.getId2() + " Minor: " + this.getId3() + System.getProperty ("line.separator") + System.getProperty ("line.separator");	
		return s;
	}

}
