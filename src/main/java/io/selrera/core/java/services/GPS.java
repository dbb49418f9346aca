/*
 * Abstract location service. startListening hands a GpsListener and a timeout in milliseconds to
 * the subclass and returns a boolean. Updates, losses and finds reach the listener as immutable
 * Location2 values of accuracy, latitude and longitude. One instance is shared through static
 * setInstance and getInstance, null until set.
 */
package io.selrera.core.java.services;

import io.selrera.core.service.Service2;

public abstract class GPS implements Service2<GPS> {

    public enum Type implements ServiceType {
        GPS;
    }

    private static GPS instance;

    @Override
    public Service2.ServiceType getServiceType() {
        return getType();
    }

    public static void setInstance(GPS instance) {
        GPS.instance = instance;
    }

    public static GPS getInstance() {
        return instance;
    }

    public Type getType() {
        return Type.GPS;
    }

    public static interface GpsListener {
        public void onLocationUpdate(Location2 location);
        public void onLocationLost(Location2 location);
        public void onLocationFound(Location2 location);
    }

    public abstract boolean startListening(GpsListener gpsListener, int timeoutMs);

    /**
     * Plain immutable value whose constructor takes accuracy first, then latitude and longitude.
     */
    public static class Location2 {
        private final double accuracy;

        private final double latitude;
        private final double longitude;

        public Location2(double accuracy, double latitude, double longitude) {
            this.accuracy = accuracy;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getAccuracy() {
            return accuracy;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
