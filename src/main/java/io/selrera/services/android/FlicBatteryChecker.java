/*
 * Checks button battery levels every six hours and shows a low-battery notification at most once
 * per button until its battery recovers. The constructor starts the first check on a worker
 * thread. Each check schedules the next one before doing any work, so the cycle continues even
 * when a check returns early or throws. A per-button boolean in a private SharedPreferences file
 * records that a warning has been shown, so the once-only rule survives restarts.
 */
package io.selrera.services.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.service.Service2;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;

import java.util.Map;
import java.util.Set;

public class FlicBatteryChecker implements Service2<FlicBatteryChecker> {

    /**
     * Keyed by button identifier; true means a warning was shown and has not yet been reset by a
     * reading above 50.
     */
    private SharedPreferences preferences;

    public enum Type implements ServiceType {
        FLiC_BATTERY_CHECKER
    }

    @Override
    public ServiceType getServiceType() {
        return Type.FLiC_BATTERY_CHECKER;
    }

    public FlicBatteryChecker() {
        // Needs the AndroidNotifications instance to be set before construction, because the
        // application context for the preferences comes from it.
        preferences = AndroidNotifications.getInstance().getApplication().getSharedPreferences("flic_battery_checker", Context.MODE_PRIVATE);
        Threads.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                checkBatteries();
            }
        });
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    private void checkBatteries() {
        Threads.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                checkBatteries();
            }
        }, 6 * 3600 * 1000);

        // With no manager instance, no level can be read, so this round stops here; the next round
        // is already scheduled.
        if (io.selrera.core.java.services.FlicManager.getInstance() == null) {
            return;
        }
        int i = 0;
        for (Manager.Button button2 : Manager.getInstance().getButtons()) {
            Integer batteryLevel = io.selrera.core.java.services.FlicManager.getInstance().getBatteryLevel(button2.identifier);
            i++;
            // Null or -1 means no reading, and the stored flag is left as it is.
            if (batteryLevel == null || batteryLevel == -1)
                continue;

            // Notify once below 30; the flag is only reset once the level is back above 50
            if (batteryLevel >= 0 && batteryLevel < 30) {
                if (!preferences.getBoolean(button2.identifier, false)) {
                    notifyLowBattery(button2, (int)(System.currentTimeMillis() / 1000L) + i);
                    preferences.edit().putBoolean(button2.identifier, true).apply();
                }
            } else if (batteryLevel > 50) {
                preferences.edit().putBoolean(button2.identifier, false).apply();
            }
        }
    }

    /**
     * Picks a message by button type: FLIC and UNKNOWN get the longer text that names the battery,
     * and the other listed types get a short one. Any type not listed throws RuntimeException,
     * which ends that round of checks but not the schedule.
     */
    private void notifyLowBattery(Manager.Button button2, int id) {
        String message;
        switch (button2.spu) {
            case FLIC:
                message = "Your Flic " + button2.name + " is running low on battery. It will probably work for a while longer but you might want to replace the battery soon! The battery is called CR2016.";
                break;
            case UNKNOWN:
                message = "Your Flic " + button2.name + " is running low on battery. It will probably work for a while longer but you might want to replace the battery soon! The battery is called CR2016.";
                break;
            case LIGHT:
                message = "Your Flic Single " + button2.name + " is running low on battery!";
                break;
            case FIND_MY_PHONE:
                message = "Your Flic Single " + button2.name + " is running low on battery!";
                break;
            case ATTENTION:
                message = "Your Flic Single " + button2.name + " is running low on battery!";
                break;
            case SELFIE:
                message = "Your Flic Single " + button2.name + " is running low on battery!";
                break;
            case AUDIO:
                message = "Your Flic Single " + button2.name + " is running low on battery!";
                break;
            default:
                throw new RuntimeException();
        }

        Notify.getInstance().showNotification("Low Battery", message);
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> map) {

    }

    private static FlicBatteryChecker instance;

    public static FlicBatteryChecker getInstance() {
        return instance;
    }

    public static void setInstance(FlicBatteryChecker instance) {
        FlicBatteryChecker.instance = instance;
    }


}
