/*
 * Looks up the device's last known position from the Android location service, without requesting
 * fresh updates. getLocation checks that coarse or fine location permission is held, then queries
 * the network provider and the GPS provider in turn, caching any fix in lastLocation and the
 * latitude and longitude fields. The latitude and longitude getters each rerun that lookup before
 * returning the cached value. Failures are logged rather than thrown.
 */
package app.metrics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import tv.belsario.utils.Logger;

/**
 * Geolocation provider
 */
public class GeoLocationProvider {

    public static final String TAG = "GeoProvider";

    public Context context;

    public LocationManager locationManager;
    /**
     * Most recent fix found; null until some provider returns one, and kept when later lookups
     * find nothing.
     */
    public Location lastLocation;
    /**
     * Copied from lastLocation on each successful lookup; 0.0 until the first fix.
     */
    public double latitude;
    public double longitude;

    public GeoLocationProvider(Context _context) {
        context = _context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLocation() {
        try {
            if (hasLocationPermission()) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    Logger.d(TAG, "Cellular network location provider enabled");
                    Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (networkLocation != null) {
                        lastLocation = networkLocation;
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                        Logger.i(TAG, String.format("Network Location: Lat = %s Long = %s", String.valueOf(latitude), String.valueOf(longitude)));
                    }
                } else {
                    Logger.w(TAG, "Cellular network location provider not available");
                }
                // Queried after the network provider, so when both return a fix the GPS one
                // overwrites it.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Logger.d(TAG, "GPS provider enabled");
                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (gpsLocation != null) {
                        lastLocation = gpsLocation;
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                        Logger.i(TAG, String.format("GPS Location: Lat = %s Long = %s", String.valueOf(latitude), String.valueOf(longitude)));
                    }
                } else {
                    Logger.w(TAG, "GPS provider not available");
                }
            } else {
                Logger.w(TAG, "Permission is not granted to acquire geolocation");
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getLocalizedMessage());
        }
        return lastLocation;
    }

    public boolean hasLocationPermission() {
        boolean coarseLocationPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        boolean fineLocationPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // Either permission alone is enough to attempt the lookup.
        return coarseLocationPermission || fineLocationPermission;
    }

    public double getLatitude() {
        // A separate lookup runs per getter, so latitude and longitude read back to back may come
        // from different fixes.
        getLocation();
        return latitude;
    }

    public double getLongitude() {
        getLocation();
        return longitude;
    }

}
