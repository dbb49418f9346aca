/*
 * Answers a one-shot location request. startListening checks which of the GPS and network
 * providers are enabled, and when neither is it returns false without posting anything. Otherwise
 * it posts a task through Android.post that subscribes to each enabled provider, reports any
 * cached fix at once and starts a Timer. After timeoutMS the timer unsubscribes both listeners and
 * reports the newer of the providers' last known fixes through onLocationFound, or null when there
 * is none. The LocationManager is fetched once and kept for later calls.
 */
package io.selrera.services.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.Android;
import io.selrera.core.service.Service2;
import io.selrera.core.java.services.GPS;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AndroidGps extends GPS {

    private LocationManager locationManager;

    @Override
    public boolean startListening(final GpsListener listener, final int timeoutMS) {
        if (locationManager == null) {
            locationManager = (LocationManager) Android.getInstance().getApplication().getSystemService(Context
                    .LOCATION_SERVICE);
        }

        boolean gpsAvailable = false;
        // A provider whose check throws is treated as disabled.
        try {
            gpsAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {}
        boolean networkAvailable = false;
        try {
            networkAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {}

        if (!gpsAvailable && !networkAvailable) {
            return false;
        }

        // Final copies let the anonymous task and the timer capture the flags.
        final boolean gpsAvailable_f = gpsAvailable;
        final boolean networkAvailable_f = networkAvailable;
        Android.getInstance().post(new Android.ServiceTask() {
            @Override
            public void run() {
                // One-element arrays let the timer task clear the listener reference, which a
                // captured local could not do.
                final LocationListener[] gpsListener = {null};
                if (gpsAvailable_f) {
                    gpsListener[0] = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            listener.onLocationLost(toGpsLocation(location));
                        }

                        @Override public void onStatusChanged(String provider, int status, Bundle extras) {}

                        @Override public void onProviderEnabled(String provider) {}

                        @Override public void onProviderDisabled(String provider) {}
                    };
                    // minTime 0 and minDistance 0 ask for updates as often as the provider
                    // delivers them.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener[0]);
                    // A cached fix, if there is one, is reported right away through
                    // onLocationUpdate, before the timeout.
                    Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {
                        listener.onLocationUpdate(toGpsLocation(lastLocation));
                    }
                }
                final LocationListener[] networkListener = {null};
                if (networkAvailable_f) {
                    networkListener[0] = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            listener.onLocationLost(toGpsLocation(location));
                        }

                        @Override public void onStatusChanged(String provider, int status, Bundle extras) {}

                        @Override public void onProviderEnabled(String provider) {}

                        @Override public void onProviderDisabled(String provider) {}
                    };
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener[0]);
                    Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        listener.onLocationUpdate(toGpsLocation(lastLocation));
                    }
                }
                // A new Timer is made for each request; cancelling it inside its own task ends its
                // thread after this single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        if (gpsListener[0] != null) {
                            locationManager.removeUpdates(gpsListener[0]);
                            gpsListener[0] = null;
                        }
                        if (networkListener[0] != null) {
                            locationManager.removeUpdates(networkListener[0]);
                            networkListener[0] = null;
                        }
                        // At timeout the last known fixes are read again from the LocationManager,
                        // rather than taken from what the listeners received.
                        Location gpsLocation = null;
                        if (gpsAvailable_f) {
                            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                        Location networkLocation = null;
                        if (networkAvailable_f) {
                            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        if (gpsLocation != null && networkLocation != null) {
                            // The fix with the later getTime wins, and on a tie the network fix is
                            // reported. Example: GPS 1000 and network 1000 give network; GPS 1001
                            // and network 1000 give GPS.
                            if (gpsLocation.getTime() > networkLocation.getTime())
                                listener.onLocationFound(toGpsLocation(gpsLocation));
                            else
                                listener.onLocationFound(toGpsLocation(networkLocation));
                        } else if (gpsLocation != null) {
                            listener.onLocationFound(toGpsLocation(gpsLocation));
                        } else if (networkLocation != null) {
                            listener.onLocationFound(toGpsLocation(networkLocation));
                        } else {
                            // The listener is still called, with null, when neither provider has a
                            // fix.
                            listener.onLocationFound(null);
                        }
                    }
                }, timeoutMS);
            }
        });
        // true only means the request was posted; the result arrives later through the listener.
        return true;
    }

    /**
     * Keeps accuracy, latitude and longitude only; time, altitude and provider are dropped.
     */
    private static Location2 toGpsLocation(Location location) {return new Location2(location.getAccuracy(), location.getLatitude(), location.getLongitude());}

    @Override public Set<? extends Service2.ServiceType> getDependencies() {return ImmutableSet.of();}
    /**
     * Nothing to set up; the LocationManager is fetched lazily in startListening.
     */
    @Override public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> services) {}
}
