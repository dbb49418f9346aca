/*
 * Feeds a view pager with ColorPickerFragment pages, one per map of click listener to color, and
 * repeats that list repeatCount times so swiping appears to wrap around. Page positions are folded
 * back onto the list by a modulo, and every page is rebuilt whenever the data set changes.
 */
package io.selrera.ui.ui.activities.main;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import io.selrera.core.java.services.Manager;
import io.selrera.ui.ui.activities.BaseActivity;

import java.util.List;
import java.util.Map;

import android.view.View;

public class ColorPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Multiplier for the reported page count; with 3 maps the pager has 3000 pages.
     */
    public static int repeatCount = 1000;

    private List<Map<View.OnClickListener, Manager.Task.Color>> colorMaps;

    public ColorPagerAdapter(FragmentManager fm, BaseActivity activity, List<Map<View.OnClickListener, Manager.Task.Color>> colorMaps) {
        super(fm);
        this.colorMaps = colorMaps;
    }

    @Override
    public Fragment getItem(int position) {
        if (colorMaps != null && colorMaps.size() > 0) {
            // Position 2004 with 3 maps gives index 0, which is the first map again.
            int mapIndex = position % colorMaps.size();
            ColorPickerFragment fragment = new ColorPickerFragment();
            fragment.setColors(colorMaps.get(mapIndex));
            return fragment;
        } else {
            return new Fragment();
        }
    }

    @Override
    public int getCount() {
        // A null or empty list still reports 1 page, and that page's fragment is empty.
        if (colorMaps != null && colorMaps.size() > 0) {
            return colorMaps.size() * repeatCount;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager treat every existing page as gone, so notifyDataSetChanged recreates
        // them all from the current list.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
