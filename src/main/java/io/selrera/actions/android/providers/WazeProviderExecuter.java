/*
 * Keeps the WazeProvider's installed flag in step with the device by asking the Android
 * PackageManager for the com.waze package. The executer starts with the flag set to not installed,
 * so checkInstalled must be called to correct it. That method swaps in a new provider and notifies
 * only when the observed state differs from the stored one.
 */
package io.selrera.actions.android.providers;

import android.content.pm.PackageManager;

import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.core.android.services.Android;
import io.selrera.settings.android.alarm.WazeProviderSettings;

public class WazeProviderExecuter extends ProviderExecuterAdapter<WazeProviderSettings, WazeProvider, WazeProvider.WazeData> {

    public WazeProviderExecuter() {
        super(new WazeProvider(new WazeProviderSettings(), new WazeProvider.WazeData(false), false));
    }

    public void checkInstalled() {
        boolean wazeInstalled = wazeInstalled();
        if (wazeInstalled != provider.getData().wazeInstalled) {
            provider = (WazeProvider) provider.withData(new WazeProvider.WazeData(wazeInstalled));
            notifyUpdated();
        }
    }

    public boolean wazeInstalled() {
        PackageManager packageManager = Android.getInstance().getApplication().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when no package of this name is
            // installed, and that case maps to false.
            packageManager.getPackageInfo("com.waze", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
