/*
 * Tests whether a specific companion app is installed by querying the platform package manager for
 * a fixed package name. It has an empty child list.
 */
package io.selrera.settings.android.actions;

import android.content.pm.PackageManager;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;

public class FlicFlyerInstalledRequirement extends CompositeCondition {

    public FlicFlyerInstalledRequirement() {
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable[0];
    }

    @Override
    public boolean isValid() {
        PackageManager packageManager = Android.getInstance().getApplication().getPackageManager();
        try {
            // Nothing from the lookup is kept; a missing package throws not-found and turns into
            // false. The lookup repeats on each validity check rather than being cached.
            packageManager.getPackageInfo("io.selrera.apps.flicflyer", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
