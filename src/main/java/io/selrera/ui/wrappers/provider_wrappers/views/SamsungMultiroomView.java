/*
 * Fills the shared account layout from the provider's device group. The screen counts as connected
 * when data is loaded and holds at least one device. Each device is then listed as its name
 * followed by its IP in parentheses. The account button is always hidden and no click listener is
 * set, so the screen only displays state.
 */
package io.selrera.ui.wrappers.provider_wrappers.views;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.service.java.cache.providers.DeviceProviders;
import io.selrera.settings.java.providers.SamsungMultiroomProviderSettings;
import io.selrera.ui.R;
import io.selrera.ui.ui.activities.ProviderActivity;
import io.selrera.ui.wrappers.provider_wrappers.SamsungMultiroomProviderWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for the SamsungMultiroom provider: whether it is connected, what it holds, and a button that opens the provider.
 */
public class SamsungMultiroomView extends ProviderActivity<DeviceProviders.DeviceGroup, DeviceProviders.DeviceProvider, SamsungMultiroomProviderSettings, SamsungMultiroomProviderWrapper> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.provider_wrappers_account);
        // The layout is set before super.onCreate, so every id used in refreshContent is present.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void refreshContent() {
        DeviceProviders.DeviceGroup data = getProvider().getData();
        // An empty device list is treated the same as missing data: disconnected, with no rows.
        boolean connected = data != null && !data.getDevices().isEmpty();
        SamsungMultiroomProviderWrapper wrapper = new SamsungMultiroomProviderWrapper();
        ((TextView) findViewById(R.id.provider_wrappers_account_description)).setText(connected ? wrapper.getActivatedDescription() : wrapper.getInactivatedDescription());
        // The button is hidden in both states.
        findViewById(R.id.provider_wrappers_account_button).setVisibility(View.GONE);
        List<String> items = new ArrayList<>();
        if (connected) {
            for (DeviceProviders.DeviceInfo device : data.getDevices()) items.add(device.getName() + " (" + device.getIp() + ")");
        }
        LinearLayout list = (LinearLayout) findViewById(R.id.provider_wrappers_account_items);
        // Clearing before adding keeps repeated refreshes from duplicating rows.
        list.removeAllViews();
        for (String item : items) {
            TextView row = new TextView(this);
            row.setText(item);
            list.addView(row);
        }
    }
}
