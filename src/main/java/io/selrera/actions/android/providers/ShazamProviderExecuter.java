/*
 * Keeps the stored install flags for two app packages in step with the device. It starts with both
 * flags false and re-queries PackageManager on each checkInstalled call. New data is swapped in
 * and listeners notified only when a flag differs from what is stored.
 */
package io.selrera.actions.android.providers;

import android.content.pm.PackageManager;

import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.core.android.services.Android;
import io.selrera.settings.android.alarm.ShazamSettings;

public class ShazamProviderExecuter extends ProviderExecuterAdapter<ShazamSettings, ShazamProvider, ShazamProvider.ShazamData> {

    public ShazamProviderExecuter() {
        super(new ShazamProvider(new ShazamSettings(), new ShazamProvider.ShazamData(false, false), false));
    }

    /**
     * Repeated calls with no install change do nothing, so listeners hear only about real changes
     * in either package.
     */
    public void checkInstalled() {
        boolean freeInstalled = shazamFreeInstalled();
        boolean encoreInstalled = shazamEncoreInstalled();

        if (freeInstalled != provider.getData().freeInstalled || encoreInstalled != provider.getData().encoreInstalled) {
            provider = (ShazamProvider) provider.withData(new ShazamProvider.ShazamData(freeInstalled, encoreInstalled));
            notifyUpdated();
        }
    }

    public boolean shazamEncoreInstalled() {
        PackageManager pm = Android.getInstance().getApplication().getPackageManager();
        try {
            pm.getPackageInfo("com.shazam.encore.android", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public boolean shazamFreeInstalled() {
        PackageManager pm = Android.getInstance().getApplication().getPackageManager();
        try {
            pm.getPackageInfo("com.shazam.android", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
