/*
 * Turns accelerometer readings into shake and knock events for registered Listener objects. A
 * reading whose gravity-free magnitude exceeds 25 counts as a shake. Smaller readings drive a
 * small state machine: a gentle bump after a quiet spell is tracked until the device settles, and
 * two such settles within two seconds become a first and then a second knock. The anonymous
 * SensorEventListener keeps the knock state, and the outer object keeps the shared lastShakeTime
 * and the listener map. Event handling locks on the instance stored by setInstance, so that
 * instance must be set before readings arrive.
 */
package io.selrera.core.android.services;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import io.selrera.core.service.Service2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sensors implements Service2<Sensors> {

    private static final Logger logger = LoggerFactory.getLogger(Sensors.class);
    private static Sensors instance = null;
    /**
     * Time of the last shake or second knock. Every reading within 1000 ms after it is ignored.
     */
    private long lastShakeTime;
    /**
     * 25 * 60 = 1500, compared against millisecond differences. A bump counts as a possible knock
     * only after 1500 ms without readings above 0.5.
     */
    private long knockInterval = 25 * 60;
    private SensorEventListener sensorListener = new SensorEventListener() {
        private long knockTimerStart = 0;
        private boolean knockPending = false;
        private double lastAcceleration = 0;
        private boolean firstTry = false;
        private long firstKnockTime = 0;
        // A settle counts as a second knock when it comes less than 2000 ms after firstKnockTime.
        private long knockWindowMs = 2000;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                long now = System.currentTimeMillis();

                // lastShakeTime starts at 0, so the first reading always passes this check.
                if (now - lastShakeTime > 1000) {
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];

                    // Magnitude of the acceleration with gravity removed
                    double a = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2)) - SensorManager.GRAVITY_EARTH;

                    // Synchronizing on a null instance would throw NullPointerException, so
                    // setInstance must have run first.
                    synchronized (Sensors.getInstance()) {
                        // Example: a raw magnitude of 36 minus gravity of about 9.81 gives about
                        // 26.2, which is a shake. A magnitude of 12 gives about 2.2, which goes to
                        // the knock logic.
                        if (a > 25) {
                            logger.debug("Shake detected");

                            lastShakeTime = now;

                            for (Listener listener : getListeners()) {
                                listener.onShake();
                            }
                        } else {
                            // A possible knock is being tracked: wait for it to settle, for it to
                            // keep falling, or give up.
                            if (knockPending) {
                                // The device has settled to within 0.5 of gravity, which ends the
                                // tracked bump as a knock.
                                if (a > -0.5 && a < 0.5) {
                                    // Example: first knock at t=10000 and settle at t=11500 gives
                                    // 1500 < 2000, so a second knock. A settle at t=12500 instead
                                    // starts a new first knock.
                                    if (System.currentTimeMillis() - firstKnockTime < knockWindowMs) {
                                        logger.debug("SECOND KNOCK DETECTED!");
                                        lastShakeTime = now;
                                        for (Listener listener : getListeners()) {
                                            listener.onSecondKnock();
                                        }
                                    } else {
                                        logger.debug("FIRST KNOCK DETECTED!");
                                        firstKnockTime = System.currentTimeMillis();
                                        for (Listener listener : getListeners()) {
                                            listener.onFirstKnock();
                                        }
                                    }
                                    knockPending = false;
                                } else if (a < lastAcceleration) {
                                    logger.debug("Acceleration still decreasing");
                                    lastAcceleration = Math.abs(a);
                                    firstTry = false;
                                    knockTimerStart = System.currentTimeMillis();
                                } else {
                                    // Right after a possible knock, one reading that does not fall
                                    // is allowed before the attempt is dropped.
                                    if (firstTry) {
                                        logger.debug("First try. Acceleration might still go up");
                                        firstTry = false;
                                        knockTimerStart = System.currentTimeMillis();
                                    } else {
                                        logger.debug("Was not a knock");
                                        knockPending = false;
                                        knockTimerStart = System.currentTimeMillis();
                                    }
                                }
                            } else if (Math.abs(a) > 0.5 && Math.abs(a) < 4 && System.currentTimeMillis() - knockTimerStart > knockInterval) {
                                logger.debug("Possible knock detected");
                                knockPending = true;
                                firstTry = true;
                                lastAcceleration = Math.abs(a);
                            } else if (Math.abs(a) > 0.5) { // Only reset the knocktimer if we know its not lying still
                                logger.debug("Movement detected. Restarting knock timer");
                                knockTimerStart = System.currentTimeMillis();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Listeners keyed by String. The map is read through getListeners during event handling.
     */
    private final Map<String, Listener> listeners = new HashMap<String, Listener>();

    @Override
    public ServiceType getServiceType() {
        return getSensorType();
    }

    public Type getSensorType() {
        return Type.SENSORS;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    public static Sensors getInstance() {
        return instance;
    }

    public static void setInstance(Sensors instance) {
        Sensors.instance = instance;
    }

    /**
     * Returns the map's live values view, not a copy, so callers iterate it while holding the
     * instance lock.
     */
    private synchronized Collection<Listener> getListeners() {
        return listeners.values();
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {
    }

    public interface Listener {
        void onShake();

        void onFirstKnock();

        void onSecondKnock();
    }

    public enum Type implements ServiceType {
        SENSORS
    }
}
