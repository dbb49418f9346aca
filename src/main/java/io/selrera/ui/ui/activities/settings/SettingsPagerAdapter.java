/*
 * Supplies the settings pager with its pages: a phone page always, plus a hub page only while the
 * shared mirror connector reports a BLE link. Tab titles follow the same index.
 */
package io.selrera.ui.ui.activities.settings;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import io.selrera.ui.MirrorConnector;

public class SettingsPagerAdapter extends FragmentStatePagerAdapter {

    public SettingsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Index 1 is the hub page, and any other index falls back to the phone page, here and in
        // getPageTitle.
        switch (position) {
            case 0: return new SettingsFragment();
            case 1: return new HubSettingsFragment();
        }
        return new SettingsFragment();
    }

    @Override
    public int getCount() {
        // The link state is read on every call, so the count of 2 or 1 matches whenever the pager
        // asks.
        if (MirrorConnector.getInstance().isBleConnected())
            return 2;
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: return "Phone";
            case 1: return "Hub";
            default: return "Phone";
        }
    }
}
