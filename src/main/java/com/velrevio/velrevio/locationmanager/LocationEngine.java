/*
 * Keeps one app-wide engine that fetches a single location fix for the session user and tracks
 * whether location is usable. startLocationUpdates registers GPS and network listeners and arms a
 * timeout. Whichever comes first, a listener callback or the timeout falling back to the last
 * known location, goes through handleLocation. handleLocation stores and syncs the coordinates,
 * then tears the request down. The locationManager field is non-null only between a successful
 * start and the next stop.
 */
package com.velrevio.velrevio.locationmanager;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.velrevio.velrevio.Velrevio;
import com.velrevio.velrevio.engines.VelrevioUtils;
import com.velrevio.velrevio.events.BusProvider;
import com.velrevio.velrevio.events.payloads.VisibilityState;
import com.velrevio.velrevio.models.User;
import com.velrevio.velrevio.session.SessionManager;

public class LocationEngine {

	private static LocationEngine instance = null;
	
	/**
	 * How long startLocationUpdates waits for a listener callback before timeoutRunnable uses the
	 * last known location instead.
	 */
	private final int timeoutMillis = 15000;
	
	/**
	 * Boxed so that null means not yet computed; refreshLocationEnabled only posts a change event
	 * once a previous value exists.
	 */
	private Boolean locationEnabled;
	private boolean syncEnabled;
	private LocationManager locationManager;
	/**
	 * Both provider registrations share this listener, so one removeUpdates call in
	 * stopLocationUpdates detaches it from GPS and network together.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Use the received location
			handleLocation(location);
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
	};
	/**
	 * Non-null only while a timeout is pending; cancelTimeout resets it so a stale runnable cannot
	 * fire after a fix arrives.
	 */
	private Handler timeoutHandler = null;
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// On timeout fall back to the last known location
			handleLocation(getLastKnownLocation());
		}
	};
	
	private LocationEngine() {
		// Refresh whether our location is enabled
		refreshLocationEnabled();
		// Register receiver to listen for location providers changes
		registerProvidersReceiver();
	}
	
	public static LocationEngine getInstance() {
		if (instance == null) {
			instance = new LocationEngine();
		}
		
		return instance;
	}
	
	private void cancelTimeout() {
		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacks(timeoutRunnable);
			timeoutHandler = null;
		}
	}
	
	/**
	 * Cancelling first keeps at most one timeout pending. The no-argument Handler binds to the
	 * calling thread's Looper, so startLocationUpdates must run on a thread that has one.
	 */
	private void startTimeout() {
		cancelTimeout();
		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
	}
	
	/**
	 * Reads the cached fix of each enabled provider and keeps the one with the smaller accuracy
	 * radius; a SecurityException just leaves that provider's fix null. Returns null when no
	 * request is active, because locationManager is then null, or when neither provider has a
	 * cached fix.
	 */
	final Location getLastKnownLocation() {
		Location location = null;
		
		VelrevioUtils.log("LOCATION_ENGINE", "Getting last known location");
		if (locationManager != null) {
			// Get our last known location coordinates
			final boolean hasGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			final boolean hasNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			Location gpsLocation = null, networkLocation = null;
			if (hasGPSProvider) {
				try {
					gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				} catch (SecurityException e) {}
			}
			
			if (hasNetworkProvider) {
				try {
					networkLocation  = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} catch (SecurityException e) {}
			}
			
			if (gpsLocation != null && networkLocation != null) { 
				// If we have location from both providers, then use the one with the smallest accuracy
				if (gpsLocation.getAccuracy() < networkLocation.getAccuracy()) {
					VelrevioUtils.log("LOCATION_ENGINE", "Get last location from GPS: " + gpsLocation);
					location = gpsLocation;
				} else {
					VelrevioUtils.log("LOCATION_ENGINE", "Get last location from Network: " + networkLocation);
					location = networkLocation;
				}
			} else {
				if (gpsLocation != null) {
					VelrevioUtils.log("LOCATION_ENGINE", "Get last location from GPS: " + gpsLocation);
					location = gpsLocation;
				} else if (networkLocation != null) {
					VelrevioUtils.log("LOCATION_ENGINE", "Get last location from Network: " + networkLocation);
					location = networkLocation;
				} else {
					VelrevioUtils.log("LOCATION_ENGINE", "Last knwon location is null. Network enabled: " + hasNetworkProvider + " - GPS enabled: " + hasGPSProvider);
				}
			}
		}
		
		return location;
	}
	
	public void startLocationUpdates() {
		// Nothing starts until the session reports dating ready. The null check on locationManager
		// keeps a second call from restarting a request that is still in progress.
		if (SessionManager.getInstance().isDatingReady() && locationManager == null) {
			VelrevioUtils.log("LOCATION_ENGINE", "Sync user location");
			
			Context context = Velrevio.getAppContext();
			if (context != null) {
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				
				// Start location timeout
				startTimeout();
				
				// Start location updates
				try {
					// Request location updates for both providers
					boolean hasGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					boolean hasNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					
					if (hasGPSProvider) {
						try {
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
						} catch (IllegalArgumentException iae) {
							hasGPSProvider = false;
						}						
					}
					
					if (hasNetworkProvider) {
						try {
							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);
						} catch (IllegalArgumentException iae) {
							hasNetworkProvider = false;
						}						
					}
					
					// Recomputed from the registrations that actually succeeded, so a provider
					// that rejected the request counts as disabled.
					locationEnabled = hasGPSProvider || hasNetworkProvider;
				} catch (SecurityException se) {
					// Could not request location updates ought to security issues... so assume location is not enabled
					VelrevioUtils.log("LOCATION_ENGINE", "Cannot request location ought to security issues: " + se.toString());
					locationEnabled = false;
				}
				
				// With no provider listening, the request is abandoned at once and the user's
				// coordinates are set to null and synced, without waiting for the timeout.
				if (!locationEnabled) {
					VelrevioUtils.log("LOCATION_ENGINE", "No provider is enabled");
					locationManager = null;
					
					// Handle null location if needed
					handleLocation(null);
				}
			}
		}
	}
	
	/**
	 * Single exit for both the listener path and the timeout path. The first location delivered
	 * wins, and stopLocationUpdates then removes the listener. A null location is passed on to the
	 * user as it is.
	 */
	private void handleLocation(Location location) {		
		VelrevioUtils.log("LOCATION_ENGINE", "Use new location: " + location);
		// Update user's location
		if (SessionManager.getInstance().getUser() != null) {
			VelrevioUtils.log("LOCATION_ENGINE", "Updating session user with new location"); 
			SessionManager.getInstance().getUser().setLocationCoordenates(location);
			
			// Sync location fields
			SessionManager.getInstance().syncFields(User.SYNC_LOCATION_SERIALIZATION_FIELDS);
		}
		
		stopLocationUpdates();
	}
	
	/**
	 * When no request is active, only the timeout is cancelled. The finally clears locationManager
	 * even if removeUpdates throws, so a later start can proceed.
	 */
	public void stopLocationUpdates() {
		VelrevioUtils.log("LOCATION_ENGINE", "Stop location manager");
		
		// Cancel location timeout
		cancelTimeout();
		
		// Stop updates and null reference
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(locationListener);
			} catch (SecurityException se) {
				// Could not remove pending location requests
				VelrevioUtils.log("LOCATION_ENGINE", "Could not remove updates on location manager");
			} finally {
				locationManager = null;
			}
		}
	}
	
	/**
	 * Without fine location permission the flag is forced false and no event is posted. Otherwise
	 * it is true when GPS or network is enabled, checked on a freshly fetched LocationManager that
	 * leaves the request field untouched.
	 */
	public void refreshLocationEnabled() {
		// Update whether the location is enabled
        Context context = Velrevio.getAppContext();
        if (context != null) {
        	if (!VelrevioUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
        		// If app does not have permission to use precise location info, then set is as disabled
        		locationEnabled = false;
        	} else {        	
	            LocationManager  locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	            if (locationManager != null) {
	            	boolean isLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	            	// If location changed to a different status, notify it
	            	if (locationEnabled != null && locationEnabled.booleanValue() != isLocationEnabled) {
	            		BusProvider.getBus().post(new VisibilityState(isLocationEnabled));
	            	}
	            	locationEnabled = isLocationEnabled;
	            	VelrevioUtils.log("LOCATION_ENGINE", "Update whether the location is enabled to " + isLocationEnabled);
	            }
        	}
        }
	}
	
	public boolean isLocationEnabled() {
		return locationEnabled;
	}
	
	public void setSyncEnabled(boolean flag) {
		syncEnabled = flag;
	}
	
	public boolean isSyncEnabled() {
		return syncEnabled;
	}
	
	private void registerProvidersReceiver() {
		Context ctx = Velrevio.getAppContext();
		if (ctx != null) {
			VelrevioUtils.log("LOCATION_ENGINE", "Registering location providers change receiver");
			// Listens for the system broadcast sent when location providers are switched on or
			// off.
			ctx.registerReceiver(new LocationProvidersChangedReceiver(), new IntentFilter("android.location.PROVIDERS_CHANGED"));
		}
	}
	
}
