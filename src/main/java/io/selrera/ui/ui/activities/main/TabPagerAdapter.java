package io.selrera.ui.ui.activities.main;

import android.os.Parcelable;
import android.support.v4.a.j;
import android.support.v4.a.o;
import android.support.v4.a.u;

import java.util.List;

/**
 * The same position indexes fragments and titles. titles must hold at least fragments.size()
 * entries, or the title lookup throws.
 */
public class TabPagerAdapter extends u {
    private final CharSequence[] titles;
    private List<j> fragments;

    /**
     * Both lists are kept by reference, not copied.
     */
    public TabPagerAdapter(o fm, List<j> fragments, CharSequence[] titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public j al(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence aR(int position) {
        return titles[position];
    }

    @Override
    public Parcelable dq() {
        return null;
    }
}
