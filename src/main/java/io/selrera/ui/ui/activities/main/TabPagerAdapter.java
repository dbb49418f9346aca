/*
 * Serves a fixed list of fragments as pager pages, with a parallel array of tab titles indexed by
 * the same position.
 */
package io.selrera.ui.ui.activities.main;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must have at least as many entries as fragments, or getPageTitle throws
     * ArrayIndexOutOfBoundsException for the later positions.
     */
    private final CharSequence[] titles;
    private List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, CharSequence[] titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Parcelable saveState() {
        // Returning null leaves no page state for the pager to restore.
        return null;
    }
}
