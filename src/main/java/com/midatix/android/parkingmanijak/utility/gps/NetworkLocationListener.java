package com.midatix.android.parkingmanijak.utility.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * NetworkLocationListener is a class that implements the LocationListener interface.
 */
public class NetworkLocationListener implements LocationListener {

	private static final String TAG = NetworkLocationListener.class.getSimpleName();

	/**
     * The constructor of the class.
     * @param ctx application Context
     */
	public NetworkLocationListener(Context ctx)
	{
		this.context = ctx;
		this.canAskPermission = false;
		this.networkEnabled = false;
		
		// Lookup starts in the constructor. Updates are requested as soon as an instance exists,
		// but only if the network provider is on and both permissions are granted.
		getLocation();
	}

	/**
	 * Check if we have the location permission.
	 * This uses the context object.
	 */
	public static boolean hasLocationPermission(Context context)
	{
		// Coarse and fine location must both be granted. One alone gives false.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
			ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
	
	public static void requestPermission(Fragment f)
	{
		// 4 is the request code the fragment gets back in its permission result for this request.
		Log.d(TAG, "requestPermission() with requestCode: 4");
		
		f.requestPermissions(
			new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                },
            4
        );
	}

    /**
     * Receives each non-null location delivered to onLocationChanged.
     */
    public interface LocationCallback{
        void onLocation(Location location);
    }

    /**
     * Callback interface
     */
    private LocationCallback callback;

    /**
     * LocationManager object.
     */
    private LocationManager locationManager;

    /**
     * This read only variable is used to invoke the permission asking ONLY.
     */
    private final boolean canAskPermission;

    /**
     * The actual location.
     */
    private Location location;

    /**
     * Whether the Network Provider is enabled or not.
     */
    private boolean networkEnabled;

    /**
     * Fragment to request permission from it.
     */
    private Fragment fragment = null;

    /**
     * Application context.
     */
	private final Context context;

    /**
     * Retrieves the location from the LocationManager class instance.
     */
    public Location getLocation()
	{
		// Any exception is logged, and the current location field is still returned, which may be
		// null.
		try
		{
			// networkEnabled is refreshed from the provider state on every call, inside the
			// condition below.
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
	            
			/* if network location provider is enabled, retrieves the location information */
			if(locationManager != null && (networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))
			{
				Log.d(TAG, "Network is enabled");
				
				if (hasLocationPermission(context))
				{
					requestUpdates();
				}
				else
				{
					if (canAskPermission)
					{
						Log.d(TAG, "we DON'T have the location permission. We ask 4 it");
						
						if (fragment != null)
						{
							requestPermission(fragment);
						}
						else
						{
							Log.w(TAG, "We shouldn't be in this case. It means that fragment == null");
						}
					}
					else
					{
						Log.d(TAG, "we DON'T have the location permission. We DON'T ask 4 it");
						
						/* handles the permissions denied situation */
						if (location == null)
						{
							location = new Location(LocationManager.NETWORK_PROVIDER);
						}
						location.setLatitude(0);
						location.setLongitude(0);
						location.setAltitude(0);
					}
				}
			}
				
		} catch (Exception ex)
		{
			Log.e(TAG, "Could not getLocation: " + ex.getMessage());
		}
		
		return location;
	}
	
	/**
	 * Request the location updates.
	 * Yes, there is an annotation. This method MUSTN't be called without the permission check.
	 */
	@SuppressLint("MissingPermission")
	public void requestUpdates()
	{
		// Updates arrive at most every 60000 ms (one minute) and only after a move of at least 10
		// metres. The last known network fix is stored at once and may be null until a fix
		// arrives.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 10, this); 
						
		/* last known network location */
		location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);				
	}

	@Override
	public void onLocationChanged(Location location) {
		// The field is overwritten even with null, but the callback only ever sees non-null
		// locations.
		this.location = location;

		Log.d(TAG, "location received: " + location);

		if (location != null)
			if (callback != null)
				callback.onLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
