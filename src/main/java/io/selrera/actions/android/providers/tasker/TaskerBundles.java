package io.selrera.actions.android.providers.tasker;

import android.os.Bundle;

/**
 * Contract and utility class for constructing and validating Bundles for Locale.
 */
public final class TaskerBundles {

    /**
     * Method to verify the content of the bundle are correct.
     * <p>
     * This method will not mutate {@code bundle}.
     * <p>
     * This method checks that the bundle carries an int version code and the device id,
     * trigger type and event uuid keys.
     *
     * @param bundle bundle to inspect.
     * @return {@code true} if the bundle is valid, {@code false} if the bundle is invalid.
     */
    public static boolean isValidQuery(final Bundle bundle) {
        if (null == bundle) {
            return false;
        }

        if (!bundle.containsKey("io.selrera.actions.android.plugins.tasker.extra.INT_VERSION_CODE")) {
            return false;
        }

        if (!bundle.containsKey("device_id") || !bundle.containsKey("trigger_type") || !bundle.containsKey("event_uuid")) {
            return false;
        }

        // The two defaults differ, so this is true only when the key holds an int; a value of
        // another type fails.
        return bundle.getInt("io.selrera.actions.android.plugins.tasker.extra.INT_VERSION_CODE", 0) == bundle.getInt("io.selrera.actions.android.plugins.tasker.extra.INT_VERSION_CODE", 1);
    }

    public static Bundle createVersionBundle() {
        Bundle bundle = new Bundle();
        // Version code 1 marks bundles built here.
        bundle.putInt("io.selrera.actions.android.plugins.tasker.extra.INT_VERSION_CODE", 1);
        return bundle;
    }

}
