package io.selrera.ui.ui.activities.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.selrera.ui.R;
import io.selrera.ui.utils.HelpFunctions;

import java.util.Map;

/**
 * Lays out caller-supplied views as a grid of tappable 60dp cells, four per row, and each cell's
 * click goes to that view's map key. setViews must supply the map before onCreateView runs. The
 * content container is then sized by orientation, once at creation and again on each configuration
 * change through the kept rootView.
 */
public class ViewPickerFragment extends Fragment {

    /**
     * Map from click listener to the view shown in that listener's cell; it must be set before the
     * view is created.
     */
    private Map<View.OnClickListener, View> views;
    /**
     * Kept so onConfigurationChanged can resize the container without re-inflating.
     */
    private View rootView;

    public void setViews(Map<View.OnClickListener, View> views) {
        this.views = views;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_virtual_picker_tab, container, false);
        int i = 0;
        LinearLayout layout = null;
        // Order follows the map's key iteration order. Each View value gets a new parent here and
        // is first detached from any previous one.
        for (final View.OnClickListener listener : views.keySet()) {
            // Every fourth entry opens a new centered row, so 6 entries give rows of 4 and 2;
            // layout is null only until the first entry sets it.
            if (i % 4 == 0) {
                layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER);
                LinearLayout tabContent = (LinearLayout) rootView.findViewById(R.id.main_virtual_picker_tab_content);
                tabContent.addView(layout);
            }
            LinearLayout.LayoutParams params;
            RelativeLayout cell = new RelativeLayout(getActivity());
            // Cells are fixed 60dp squares with 5dp padding around the supplied view.
            params = new LinearLayout.LayoutParams((int) HelpFunctions.dpToPx(60), (int) HelpFunctions.dpToPx(60));
            params.gravity = Gravity.CENTER;
            cell.setLayoutParams(params);
            cell.setPadding((int) HelpFunctions.dpToPx(5), (int) HelpFunctions.dpToPx(5), (int) HelpFunctions.dpToPx(5), (int) HelpFunctions.dpToPx(5));
            cell.setOnClickListener(listener);
            View v = views.get(listener);
            // A View can have only one parent, so a view still attached from an earlier page or
            // build is removed from that parent before it is added here.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            cell.addView(v);
            layout.addView(cell);
            i++;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Same landscape width as the color picker: the display pair's second value less
            // 175dp, centered horizontally.
            int width = HelpFunctions.getDisplaySize(getActivity()).second - (int) HelpFunctions.dpToPx(65) - (int) HelpFunctions.dpToPx(60) - (int) HelpFunctions.dpToPx(50);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    width, ViewGroup.LayoutParams.MATCH_PARENT);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootView.findViewById(R.id.main_virtual_picker_tab_content).setLayoutParams(p);
        } else {
            // At creation the portrait container fills its parent.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootView.findViewById(R.id.main_virtual_picker_tab_content).setLayoutParams(p);
        }

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getActivity().isFinishing() || getActivity().isDestroyed()) {
            return; // If we are exiting, we discard stuff,
        }

        // Uses the current resources' orientation rather than newConfig.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = HelpFunctions.getDisplaySize(getActivity()).second - (int) HelpFunctions.dpToPx(65) - (int) HelpFunctions.dpToPx(60) - (int) HelpFunctions.dpToPx(50);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    width, height);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootView.findViewById(R.id.main_virtual_picker_tab_content).setLayoutParams(p);
        } else {
            // After a configuration change, portrait uses half the display pair's first value
            // instead, so creation and configuration changes give different portrait widths.
            int width = HelpFunctions.getDisplaySize(getActivity()).first / 2;
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    width, ViewGroup.LayoutParams.MATCH_PARENT);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootView.findViewById(R.id.main_virtual_picker_tab_content).setLayoutParams(p);
        }
    }
}
