/*
 * Draws one horizontally centered row of tappable colored circles, one per entry of the map handed
 * in by setColors, and sizes the content area to the screen orientation. Each cell's click goes to
 * the map key, and the circle's fill comes from TaskInterface's color lookup for the map value.
 * The same width rule is applied when the view is created and again on every configuration change,
 * so both paths depend on the rootView kept from onCreateView.
 */
package io.selrera.ui.ui.activities.main;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.TaskInterface;
import io.selrera.core.java.services.Manager;
import io.selrera.ui.R;
import io.selrera.ui.utils.HelpFunctions;

import java.util.Map;

public class ColorPickerFragment extends Fragment {

    /**
     * Set by setColors before the view is built; onCreateView iterates its keys, so it must be
     * non-null by then. Cell order follows the map's key iteration order.
     */
    private Map<View.OnClickListener, Manager.Task.Color> colors;
    /**
     * Kept so onConfigurationChanged can find the content container again without re-inflating.
     */
    private View rootView;

    public void setColors(Map<View.OnClickListener, Manager.Task.Color> colors) {
        this.colors = colors;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_virtual_picker_tab, container, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Single wrapper row that fills the tab content and centers all cells.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(params);
        for (final View.OnClickListener listener : colors.keySet()) {
            RelativeLayout cell = new RelativeLayout(getActivity());
            cell.setPadding((int) HelpFunctions.dpToPx(5), (int) HelpFunctions.dpToPx(5), (int) HelpFunctions.dpToPx(5), (int) HelpFunctions.dpToPx(5));
            // Each cell is a fixed 50dp square with 5dp padding, and a LinearLayout does not wrap,
            // so every entry of the map lands in this one row.
            params = new LinearLayout.LayoutParams((int) HelpFunctions.dpToPx(50), (int) HelpFunctions.dpToPx(50));
            params.gravity = Gravity.CENTER;
            cell.setLayoutParams(params);
            cell.setOnClickListener(listener);
            RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The 4dp margin insets the filled circle inside the cell, leaving room for the border
            // view added on top.
            circleParams.setMargins((int) HelpFunctions.dpToPx(4), (int) HelpFunctions.dpToPx(4), (int) HelpFunctions.dpToPx(4), (int) HelpFunctions.dpToPx(4));
            View circle = new View(getActivity());
            // The drawable is requested at 30dp by 30dp and filled with the first element of the
            // pair that getColor returns for this entry's color.
            Drawable circleDrawable = TaskInterface.getInstance().createCircle((int) HelpFunctions.dpToPx(30), (int) HelpFunctions.dpToPx(30), TaskInterface.getInstance().getColor(colors.get(listener)).first);
            circle.setBackground(circleDrawable);
            circle.setLayoutParams(circleParams);
            cell.addView(circle);
            // Added after the circle so it is drawn on top of it.
            View circleBorders = new View(getActivity());
            circleBorders.setBackground(ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.task_circle_border_small));
            cell.addView(circleBorders);
            layout.addView(cell);
        }

        LinearLayout tabContent = (LinearLayout) rootView.findViewById(R.id.main_virtual_picker_tab_content);
        tabContent.addView(layout);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the width is the display pair's second value minus 175dp (65, 60 and
            // 50, each converted and truncated separately), and the height fills the parent.
            int width = HelpFunctions.getDisplaySize(getActivity()).second - (int) HelpFunctions.dpToPx(65) - (int) HelpFunctions.dpToPx(60) - (int) HelpFunctions.dpToPx(50);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    width, height);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootView.findViewById(R.id.main_virtual_picker_tab_content).setLayoutParams(p);
        } else {
            // In portrait the content takes half the display pair's first value, so 1080 gives
            // 540, and is centered horizontally.
            int width = HelpFunctions.getDisplaySize(getActivity()).first / 2;
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    width, ViewGroup.LayoutParams.MATCH_PARENT);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootView.findViewById(R.id.main_virtual_picker_tab_content).setLayoutParams(p);
        }

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The display and resource lookups below need a live activity.
        if (getActivity().isFinishing() || getActivity().isDestroyed()) {
            return; // If we are exiting, we discard stuff,
        }

        // Reads the orientation from the current resources rather than newConfig and repeats the
        // sizing from onCreateView, so both paths must change together.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = HelpFunctions.getDisplaySize(getActivity()).second - (int) HelpFunctions.dpToPx(65) - (int) HelpFunctions.dpToPx(60) - (int) HelpFunctions.dpToPx(50);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    width, height);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootView.findViewById(R.id.main_virtual_picker_tab_content).setLayoutParams(p);
        } else {
            int width = HelpFunctions.getDisplaySize(getActivity()).first / 2;
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    width, ViewGroup.LayoutParams.MATCH_PARENT);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootView.findViewById(R.id.main_virtual_picker_tab_content).setLayoutParams(p);
        }
    }
}
