/*
 * Serves one ViewPickerFragment page per map of click listener to view, without repetition, so the
 * page count equals the list size. Every page is rebuilt when the data set changes.
 */
package io.selrera.ui.ui.activities.main;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import java.util.List;
import java.util.Map;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<Map<View.OnClickListener, View>> viewMaps;

    public ViewPagerAdapter(FragmentManager fm, List<Map<View.OnClickListener, View>> viewMaps) {
        super(fm);
        this.viewMaps = viewMaps;
    }

    @Override
    public Fragment getItem(int position) {
        if (viewMaps != null && viewMaps.size() > 0) {
            // Positions never reach the list size, so the modulo leaves them unchanged.
            int mapIndex = position % viewMaps.size();
            ViewPickerFragment fragment = new ViewPickerFragment();
            fragment.setViews(viewMaps.get(mapIndex));
            return fragment;
        } else {
            // With a null or empty list no fragment is produced for the position.
            return null;
        }
    }

    @Override
    public int getCount() {
        return viewMaps.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager treat every existing page as gone, so notifyDataSetChanged recreates
        // them all.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
