/*
 * Tracks whether any of three remote-control app packages is installed and keeps the provider's
 * installed flag in step. unifiedRemoteInstalled does the package lookup. checkInstalled compares
 * its result with the stored flag and, only on a change, swaps in new data and calls
 * notifyUpdated. It also exposes intent action and extra names as public constants.
 */
package io.selrera.actions.android.providers;

import android.content.pm.PackageManager;

import io.selrera.actions.java.providers.ProviderExecuterAdapter;
import io.selrera.core.android.services.Android;
import io.selrera.settings.android.alarm.UnifiedRemoteProviderSettings;

public class UnifiedRemoteProviderExecuter extends ProviderExecuterAdapter<UnifiedRemoteProviderSettings, UnifiedRemoteProvider, UnifiedRemoteProvider.UnifiedRemoteData> {

    public final static String EXTRA_URI = "com.unifiedremote.EXTRA_URI";
    public final static String ACTION_URI_CONFIGURE = "com.unifiedremote.ACTION_URI_CONFIGURE";
    public final static String ACTION_URI_SEND = "com.unifiedremote.ACTION_URI_SEND";

    public UnifiedRemoteProviderExecuter() {
        // Starts with installed false. The first checkInstalled that finds a package flips it and
        // notifies.
        super(new UnifiedRemoteProvider(new UnifiedRemoteProviderSettings(), new UnifiedRemoteProvider.UnifiedRemoteData(false), false));
    }

    /**
     * Tries the three package names in turn and returns true at the first one found, so one
     * installed variant is enough. Only NameNotFoundException is caught, so any other failure from
     * the package manager propagates to the caller.
     */
    public boolean unifiedRemoteInstalled() {
        PackageManager pkgMgr = Android.getInstance().getApplication().getPackageManager();
        try {
            pkgMgr.getPackageInfo("com.Relmtech.RemotePaid", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {}
        try {
            pkgMgr.getPackageInfo("com.Relmtech.RemoteEval", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        try {
            pkgMgr.getPackageInfo("com.Relmtech.RemoteFull", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Writes and notifies only when the result differs from the stored flag, so repeated calls
     * with no change trigger no update.
     */
    public void checkInstalled() {
        boolean installed = unifiedRemoteInstalled();
        if (installed != provider.getData().installed) {
            provider = (UnifiedRemoteProvider) provider.withData(new UnifiedRemoteProvider.UnifiedRemoteData(installed));
            notifyUpdated();
        }
    }

}
