package com.fenrero.pfclient;

import android.app.Application;
import android.os.RemoteException;

import com.fenrero.pfclient.module.politician2.data.SettingsManager;
import com.fenrero.pfclient.module.test.data.imp.ClientInfoObject;
import com.fenrero.pfclient.util.beacons.BeaconNotifications;
import com.fenrero.pfclient.util.beacons.BeaconRegions;
import com.fenrero.pfclient.util.geofence.GeoNotification;

import java.util.ArrayList;
import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Monitors the beacon regions loaded from JSON in the background. When a region is entered, it
 * ranges beacons there and fires any matching notification once the first beacon is close enough.
 */
public class PFApplication extends Application implements BootstrapNotifier, RangeNotifier
{
	private RegionBootstrap bootstrap;
	private BeaconManager beaconManager;
	private ArrayList<GeoNotification> notifs;
	private ArrayList<Region> regions;
	private ArrayList<Region> currentRegions;

	@Override
	public void onCreate()
	{
        super.onCreate();

        // Runs before any region is registered, so no callback can fire before the clear.
        SettingsManager.clearBeaconNotifications(getApplicationContext());

        // Starts empty so the loop in didRangeBeaconsInRegion has a list when the categories below
        // are not both positive.
        notifs = new ArrayList<GeoNotification>();
		beaconManager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(this.getApplicationContext());

		// Matches bytes 2-3 equal to 0x0215. It reads three identifiers of 16, 2 and 2 bytes (id1,
		// id2, id3) and the power byte at 24.
		beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        //These should change for different performance and battery efficiency
        //A scan is 1.1 seconds then we sleep 0 seconds
		beaconManager.setBackgroundBetweenScanPeriod(0l);
		// With a zero between-scan period, background scanning runs back to back in 1.1 s cycles.
		beaconManager.setBackgroundScanPeriod(1100l);

		beaconManager.setRangeNotifier(this);

        int beacon_cat;
        int beacon_notif_cat;

        //Initiate JSON beacon notifications and regions
        ClientInfoObject cio = ClientInfoObject.initFromJSONManager(this);
        beacon_cat = cio.beacon_category_for_beacons;
        beacon_notif_cat = cio.beacon_category_for_notifications;
		// Regions load only when both categories are positive. Otherwise regions stays null,
		// nothing is monitored and appHasBeacons returns false.
		if(beacon_cat > 0 &&  beacon_notif_cat > 0)
        {
            notifs = BeaconNotifications.getBeaconNotifications(beacon_notif_cat, this);
            regions = BeaconRegions.getBeaconRegions(beacon_cat, this);

            if(regions != null && !regions.isEmpty())
                bootstrap = new RegionBootstrap(this, regions);
        }

		currentRegions = new ArrayList<Region>();
	}

	@Override
	public void didDetermineStateForRegion(int arg0, Region arg1) {
	}

    /**
     * When a beacon region has been entered, range beacons in that
     * region so we can figure out if we are close enough to display
     * the notification
     * @param r
     */
	@Override
	public void didEnterRegion(Region r) {
        // Entering twice without an exit adds the region twice. remove() in didExitRegion drops
        // only one of them.
        currentRegions.add(r);
		try 
		{
			beaconManager.startRangingBeaconsInRegion(r);
		} 
		catch (RemoteException e) 
		{
		}
	}

    /**
     * When the beacon region has been exited, no use in ranging beacons anymore.
     * @param r
     */
	@Override
	public void didExitRegion(Region r) {
		currentRegions.remove(r);
		try {
			beaconManager.stopRangingBeaconsInRegion(r);
		} catch (RemoteException e) 
		{
		}
	}

	@Override
	public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region r)
	{
		
		if (beacons.size() > 0) 
		{
			// Only the first beacon in the collection is measured, whatever the others report.
			double distance = beacons.iterator().next().getDistance();

			for(GeoNotification gn : notifs)
			{
				// Notifications are tied to a region by its unique id string.
				if(gn.getRegion_id().equals(r.getUniqueId()))
				{
                    //If we are close enough then go ahead and handle the notification.
                    // The distance trigger will be based off of the trigger_value
                    //corresponding to one of several distance categories
					if(gn.getTrigger().equals("region_enter") && distance < BeaconRegions.getDistanceForTriggerValue(gn.getTrigger_value()))
					{
						// Ranging stays off until the next didEnterRegion. Later matching
						// notifications in this same loop still fire.
						try
						{
                            //stop ranging when we get a suspected notification to save battery
							beaconManager.stopRangingBeaconsInRegion(r);
						}
						catch(RemoteException e)
						{
							
						}
						BeaconNotifications.handleNotification(gn, getApplicationContext());
					}
				}
			}
			
		}
	}

    /**
     * Based on the user's settings we need to stop monitoring all regions.
     */
	public void turnBeaconsOffFromSettings()
	{
		if(regions != null)
		{
			for(Region r : regions)
			{
				try 
				{
					// A failure for one region is swallowed so the remaining regions are still
					// processed.
					beaconManager.stopMonitoringBeaconsInRegion(r);
				} 
				catch (RemoteException e) 
				{
				}
			}
		}
	}

    /**
     * Based on the users settings we will resume monitoring over all regions
     */
	public void turnBeaconsOnFromSettings()
	{
		if(regions != null)
		{
			for(Region r : regions)
			{
				try
				{
					beaconManager.startMonitoringBeaconsInRegion(r);
				}
				catch (RemoteException e)
				{
				}
			}
		}
		
	}

    /**
     * Return a string listing of any regions we are currently in to display
     * as debug information
     * @return a list of currently viewed regions
     */
	public String getCurrentRegions()
	{
		String toReturn = "";
		
		// Checks regions, not currentRegions, so nothing is listed when no regions were loaded.
		if(regions != null)
		{
			for(Region r : currentRegions)
			{
				toReturn += getBeaconDebugInfo(r);
			}
		}
		return toReturn;

	}

    /**
     * Return a string listing of any regions we are currently not in to display
     * as debug information
     * @return a list of un-viewed regions
     */
	public String getUnseenRegions()
	{
		String toReturn = "";
		if(regions != null)
		{
			for(Region r : regions)
			{
				if(!currentRegions.contains(r))
				{
					toReturn += getBeaconDebugInfo(r);
				}
			}
		}
		return toReturn;

		
	}

    /**
     * Returns true if we were successfully able to aquire a list of possible
     * beacons to handle in this application
     * @return true if there are beacons to monitor
     */
	public boolean appHasBeacons()
	{
		return regions != null && regions.size() > 0;
	}

    /**
     * Returns the string representation of a region; only used for debugging.
     * @param r - The region to find the debug information about
     * @return String for the debug information
     */
	private String getBeaconDebugInfo(Region r)
	{
		String s = "";
		// The unique id must parse as an int, or NumberFormatException propagates. The output is
		// the name, id1, then "Major: x Minor: y" and a blank line.
		s += BeaconRegions.getRegionName(Integer.parseInt(r.getUniqueId()), this) + System.getProperty("line.separator");
        s += r.getId1() + System.getProperty("line.separator");
        s += "Major: " + r.getId2() + " Minor: " + r.getId3() + System.getProperty("line.separator") + System.getProperty("line.separator");
		return s;
	}

}
