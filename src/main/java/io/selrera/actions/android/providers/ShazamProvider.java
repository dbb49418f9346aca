/*
 * Models the music-recognition provider, whose data records whether each of two app packages is
 * installed. shazamEncoreInstalled and shazamFreeInstalled query PackageManager live instead of
 * reading the stored flags, and isAnyInstalled combines them. construct makes a new instance from
 * given settings, data and disabled flag, which withData-style updates elsewhere can rely on.
 */
package io.selrera.actions.android.providers;

import android.content.pm.PackageManager;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.ShazamSettings;

public class ShazamProvider extends AbstractProvider<ShazamSettings, ShazamProvider.ShazamData> {

    @Override
    public ProviderType getType() {
        return shazamType();
    }

    public ShazamProvider(ShazamSettings settings, ShazamData data, boolean disabled) {
        super(settings, data, disabled);
    }

    public Type shazamType() {
        return Type.SHAZAM;
    }

    /**
     * True if either package is present. The encore check runs first and short-circuits the free
     * check.
     */
    public boolean isAnyInstalled() {
        return shazamEncoreInstalled() || shazamFreeInstalled();
    }

    public boolean shazamEncoreInstalled() {
        PackageManager pm = Android.getInstance().getApplication().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is turned into false.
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

    /**
     * Two independent flags filled by the executer's checkInstalled and read back by the
     * serializer.
     */
    public static class ShazamData {
        public final boolean freeInstalled;
        public final boolean encoreInstalled;

        public ShazamData(boolean freeInstalled, boolean encoreInstalled) {
            this.freeInstalled = freeInstalled;
            this.encoreInstalled = encoreInstalled;
        }
    }

    public enum Type implements ProviderType {
        SHAZAM
    }

    /**
     * Returns a fresh provider so callers get a new object instead of a changed one.
     */
    @Override
    public Executor.Provider<ShazamSettings, ShazamData> construct(ShazamSettings settings, ShazamData data, boolean disabled) {
        return new ShazamProvider(settings, data, disabled);
    }
}
