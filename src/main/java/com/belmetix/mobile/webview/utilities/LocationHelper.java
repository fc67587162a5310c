/*
 * Keeps one process-wide helper that tracks the device's most useful location fix from the GPS and
 * network providers. startLocationListener seeds the cache from a last known fix, then registers
 * one listener per provider; both feed cacheBetterLocation, which asks isBetterLocation whether a
 * fix should replace cachedLocation. Callers read the result through getCachedLocation and end
 * updates with stopUpdates. Once a GPS fix has been cached, later network fixes are skipped.
 */
package com.belmetix.mobile.webview.utilities;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationHelper 
{
	/**
	 * Shared by getInstance and createInstance, so the Context passed on first creation is kept
	 * and later Contexts are ignored.
	 */
	private static LocationHelper instance = null;
	
	public static LocationHelper getInstance(Context context) {
        
		if (instance == null) {
        	instance = createInstance(context);
        }

        if(instance == null){
        	throw new IllegalStateException();
        }
        
        return instance;
        
    }
	
	/**
	 * Creates the instance only when none exists, otherwise returns the existing one unchanged.
	 */
	public static LocationHelper createInstance(Context context) {
		if (instance == null) {
			instance = new LocationHelper(context);
        }
		
        return instance;
    }
	
	/**
	 * Static, so the cached fix belongs to the class rather than to the instance.
	 */
	private static Location cachedLocation = null;
	private LocationListener gpsLocationListener = null;
	private LocationListener networkLocationListener = null;
	/**
	 * Set by cacheBetterLocation when a GPS fix is cached; no shown code clears it, so from then
	 * on network fixes are dropped.
	 */
	private boolean gpsHasLock = false;
	/**
	 * Used to look up the location service in startLocationListener and stopUpdates.
	 */
	private Context context = null;
	
    private LocationHelper(Context _context)
    {
    	context = _context;
    }
    
    public LocationListener getGpsLocationListener()
	{
		return gpsLocationListener;
	}
    
    /**
     * stopUpdates removes only the listeners stored here at the time it runs.
     */
    public void setGpsLocationListener(LocationListener _gpslocationListener)
	{
		gpsLocationListener = _gpslocationListener;
	}
	
	public LocationListener getNetworkLocationListener()
	{
		return networkLocationListener;
	}
	
	public void setNetworkLocationListener(LocationListener _networklocationListener)
	{
		networkLocationListener = _networklocationListener;
	}
	
	/*
	 * startLocationListener
	 * 
	 * Seeds the cache from the last known location and registers new GPS and
	 * network listeners every time it is called.
	 * */
	public void startLocationListener() 
	{
		// Any failure, such as a missing location permission, is logged.
		try
		{
			LocationManager locManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			
			String networkProvider, gpsProvider;
	    	networkProvider = LocationManager.NETWORK_PROVIDER;
	    	gpsProvider = LocationManager.GPS_PROVIDER;
	    	
	    	// Fine accuracy makes getBestProvider prefer a provider able to give precise fixes.
	    	Criteria crit = new Criteria();
	    	crit.setAccuracy(Criteria.ACCURACY_FINE);
	    	
	    	// Only enabled providers are considered; null means none matches, and the network
	    	// provider's last fix is tried instead.
	    	String lastProvider = locManager.getBestProvider(crit, true);
	    	Location lastLoc = lastProvider != null ? locManager.getLastKnownLocation(lastProvider) : null;
	    	
	    	if(lastLoc == null) // if null get from network
	    	{
	    		lastLoc = locManager.getLastKnownLocation(networkProvider);
	    		// Recorded as the network provider so cacheBetterLocation applies its network rule
	    		// to this seed.
	    		lastProvider = networkProvider;
	    	}

	    	if(lastLoc != null)
	    	{
	    		Log.d("Belmetix SDK", "We have the last known Location of latitude: " + lastLoc.getLatitude() + " and longitude: " + lastLoc.getLongitude());
	    		// If the best provider was GPS, this seed alone sets gpsHasLock and blocks later
	    		// network fixes.
	    		cacheBetterLocation(lastLoc, lastProvider);
	    	}
	    			    			
			// Earlier listeners are removed before their references are replaced.
			stopUpdates();
			// Each callback passes its own provider name, which is what cacheBetterLocation
			// branches on.
			gpsLocationListener = new LocationListener()
			{
				public void onLocationChanged(Location loc) { cacheBetterLocation(loc, gpsProvider); }
				public void onProviderDisabled(String provider) { return; }
				public void onProviderEnabled(String provider) { return; }
				public void onStatusChanged(String provider, int status, Bundle extras) { return; }
			};
			
			networkLocationListener = new LocationListener()
			{
				public void onLocationChanged(Location loc) { cacheBetterLocation(loc, networkProvider); }
				public void onProviderDisabled(String provider) { return; }
				public void onProviderEnabled(String provider) { return; }
				public void onStatusChanged(String provider, int status, Bundle extras) { return; }
			};	

			// Zero minimum time and distance ask for every update the provider produces.
			locManager.requestLocationUpdates(gpsProvider, 0, 0, gpsLocationListener);
			locManager.requestLocationUpdates(networkProvider, 0, 0, networkLocationListener);
		}
		catch(Exception ex)
		{
			Log.e("Belmetix SDK", "Failed to start LocationListeners: " + ex.getMessage());
		}
	}
	
	/**
	 * Takes the fix only if isBetterLocation prefers it over the current cache; replacing the
	 * cache with a GPS fix also sets gpsHasLock.
	 */
	protected void cacheBetterLocation(Location loc, String provider)
	{
		try
		{
			// if gps has a lock, and the provider is network, then don't cache
			if(LocationManager.NETWORK_PROVIDER.equals(provider) && gpsHasLock)
				return;
			
			if(isBetterLocation(loc, cachedLocation))
			{
				Log.d("Belmetix SDK", "Provider: " + provider + " - Replacing cachedLocation with new Location of latitude: " + loc.getLatitude() + " and longitude: " + loc.getLongitude());
				cachedLocation = loc;
				
				// write whenever we get a new lock
				if(provider.equals(LocationManager.GPS_PROVIDER))
					gpsHasLock = true;
			}
		}
		catch(Exception ex)
		{
			Log.e("Belmetix SDK", "Failed to cache better location: " + ex.getMessage());
		}
	}
	
	/**
	 * Returns true if location should replace currentBestLocation. For example, location 40 s
	 * newer always wins; 10 s newer and 150 m less accurate wins only from the same provider.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation)
	{
		try
		{
			// Milliseconds, matching the units of Location.getTime.
			int THIRTY_SECONDS = 30000;
			
			if(currentBestLocation == null)
				return true;
			
			// Positive when the new fix is later, for example 40000 ms, which returns true at the
			// next check.
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			
			boolean isSignificantlyNewer = (timeDelta > THIRTY_SECONDS);
			boolean isSignificantlyOlder = (timeDelta < -THIRTY_SECONDS);
			boolean isNewer = (timeDelta > 0);
			
			if(isSignificantlyNewer)
				return true;
			else if(isSignificantlyOlder)
				return false;
			
			// The cast truncates: 10.4 m against 10.0 m gives 0, so the fix is neither more nor
			// less accurate, and if newer it wins by the second branch.
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			// A newer fix from the same provider that is 150 m worse still wins; one 250 m worse
			// does not.
			boolean isSignificantlyLessAccurate = (accuracyDelta > 200);
			
			boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
			
			// Inside the 30 s window a more accurate fix wins even when it is older.
			if(isMoreAccurate)
				return true;
			else if(isNewer && !isLessAccurate)
				return true;
			else if(isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
				return true;
			
			return false;
		}
		catch(Exception ex)
		{
			Log.e("Belmetix SDK", "Failed on isBetterLocation: " + ex.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Two null names count as the same provider; one null and one non-null name do not.
	 */
	private boolean isSameProvider(String provider1, String provider2) 
	{
		try
		{
			if(provider1 != null)
			{
				return provider1.equals(provider2);
			}
		}
		catch(Exception ex)
		{
			Log.e("Belmetix SDK", "Failed on isSameProvier: " + ex.getMessage());
			return false;
		}
		
		// both providers are null
		return provider2 == null;
	}

	/**
	 * Null until a fix has been cached.
	 */
	public Location getCachedLocation()
	{
		return cachedLocation;
	}
	
	/*
	 * Intended to be called when you want to deregister LocationListener updates
	 * for this particular class */
	public void stopUpdates()
	{
		try
		{
			// Removal happens only when both listeners are stored; otherwise nothing is
			// unregistered.
			if(gpsLocationListener != null && networkLocationListener != null)
			{
				LocationManager locManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				locManager.removeUpdates(gpsLocationListener);
				locManager.removeUpdates(networkLocationListener);
			}
		}
		catch(Exception ex)
		{
			Log.e("Belmetix SDK", "Failure to stop updates for LocationHelper: " + ex.getMessage());
		}
	}
}
