/*
 * Hosts the settings screens in a ViewPager under a toolbar that holds back and menu buttons. Tabs
 * are set up only when MirrorConnector reports a BLE connection; the pager then moves to its
 * second page, and the toolbar, tab strip and status bar colours follow the swipe between the hub
 * colours and the base colours. Without a connection the pager still gets its adapter but
 * setupTabs never runs. The menu button opens an ActionBarMenuDialog, and the back button finishes
 * the activity.
 */
package io.selrera.ui.ui.activities.settings;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.selrera.core.android.services.Android;
import io.selrera.ui.R;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.ui.activities.BaseActivity;
import io.selrera.ui.ui.dialogs.ActionBarMenuDialog;
import io.selrera.ui.ui.views.SlidingTabLayout;
import io.selrera.ui.utils.HelpFunctions;

public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_tabbed);

        SettingsPagerAdapter pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager());

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // Page 1 is selected, with a smooth scroll, only when the tabs are set up.
        if(MirrorConnector.getInstance().isBleConnected()) {
            setupTabs(viewPager);
            viewPager.setCurrentItem(1, true);
        }

        LinearLayout toolbarSettings = (LinearLayout) findViewById(R.id.toolbar_settings_menu);
        toolbarSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsMenu();
            }
        });
        LinearLayout toolbarBack = (LinearLayout) findViewById(R.id.toolbar_settings_back);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Context.getDrawable(int) exists only from API 21 (Lollipop), so older devices keep the
        // backgrounds from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarBack.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_base));
            toolbarSettings.setBackground(Android.getInstance().getApplication().getDrawable(R.drawable.ripple_base));
        }
    }

    private void setupTabs(ViewPager viewPager) {
        final RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar);

        final SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        mSlidingTabLayout.setVisibility(View.VISIBLE);
        mSlidingTabLayout.setDistributeEvenly(true);

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both colours start at 0, and any position other than 0 or 1 leaves them at 0,
                // which is still applied below.
                int statusColor = 0;
                int color = 0;
                switch (position) {
                    case 0:
                        color = HelpFunctions.blendColors(ContextCompat.getColor(SettingsActivity.this, R.color.base_color_hub), ContextCompat.getColor(SettingsActivity.this, R.color.base_color), positionOffset);
                        // The status colour blends between the same pair as in case 1, weighted
                        // the same way as the toolbar colour.
                        statusColor = HelpFunctions.blendColors(ContextCompat.getColor(SettingsActivity.this, R.color.base_color_status_hub), ContextCompat.getColor(SettingsActivity.this, R.color.base_color_status), positionOffset);
                        break;
                    case 1:
                        // Page 1 uses 1 - positionOffset so its weight meets page 0's at the
                        // boundary: swiping away from page 0 with offset 0.25 passes 0.25, an
                        // offset near 1 passes nearly 1, and resting on page 1 with offset 0
                        // passes exactly 1.
                        color = HelpFunctions.blendColors(ContextCompat.getColor(SettingsActivity.this, R.color.base_color_hub), ContextCompat.getColor(SettingsActivity.this, R.color.base_color), 1 - positionOffset);
                        statusColor = HelpFunctions.blendColors(ContextCompat.getColor(SettingsActivity.this, R.color.base_color_status_hub), ContextCompat.getColor(SettingsActivity.this, R.color.base_color_status), 1 - positionOffset);
                        break;
                }
                mSlidingTabLayout.setBackgroundColor(color);
                toolbar.setBackgroundColor(color);
                // The tab strip, toolbar and status bar are recoloured on every scroll callback,
                // so the colour tracks the swipe instead of jumping when a page is selected.
                HelpFunctions.setStatusBarColor(SettingsActivity.this, statusColor);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setOffscreenPageLimit(0);

        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // The same value, -1, is returned for every position, so all tabs share one
                // indicator colour.
                return -1;
            }
        });
        mSlidingTabLayout.setViewPager(viewPager, R.color.pick_action_activity_tab_selector_blue);
    }

    void showSettingsMenu() {
        ActionBarMenuDialog dialog = ActionBarMenuDialog.newInstance(1, "");
        dialog.show(getSupportFragmentManager(), "myDialogFragment");
    }
}
