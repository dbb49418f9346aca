/*
 * Scanning runs only while the screen is in the foreground: onResume starts it and onPause stops
 * it. Each found device becomes one tappable row, and a tap turns the typed password into a stored
 * hub before the screen closes.
 */
package io.selrera.ui.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrera.ble.BleLinkManager;
import io.selrera.ui.R;
import io.selrera.ui.services.Hubs;
import io.selrera.ui.utils.HelpFunctions;

/**
 * Adds a hub: lists the hubs that the BLE scan finds; tapping one asks for its password and stores
 * the hub (mode 2, plain password) in Hubs, which the main screen's hub list shows.
 */
public class NewHubWizardActivity extends BaseActivity {
    private LinearLayout list;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_hub_wizard);
        list = (LinearLayout) findViewById(R.id.activity_new_hub_wizard_list);
        status = (TextView) findViewById(R.id.activity_new_hub_wizard_status);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new callback is registered on every resume, so the scan starts afresh each time the
        // screen returns.
        BleLinkManager.getInstance().startScan(new BleLinkManager.ScanCallback() {
            @Override
            public void onDeviceFound(final String deviceAddress, final String model, int deviceKind) {
                // Found devices are handed to the UI thread because addHub creates and adds views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addHub(deviceAddress, model);
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        // Stopping before super.onPause means no device is reported while the screen is paused.
        BleLinkManager.getInstance().stopScan();
        super.onPause();
    }

    private void addHub(final String address, final String model) {
        // The address is kept as the row's tag, so a device reported again by the scan finds its
        // row and adds no duplicate.
        if (list.findViewWithTag(address) != null) return;
        status.setText(R.string.activity_new_hub_wizard_found);
        TextView row = new TextView(this);
        row.setTag(address);
        // The model is shown when known; when it is null the address is shown instead.
        row.setText(model != null ? model : address);
        row.setTextSize(18);
        row.setPadding(0, (int) HelpFunctions.dpToPx(12), 0, (int) HelpFunctions.dpToPx(12));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpFunctions.showInputDialog(NewHubWizardActivity.this, getString(R.string.activity_new_hub_wizard_password), "Add", true, new HelpFunctions.InputCallback() {
                    @Override
                    public void onInput(String password) {
                        // The hub is stored with mode 2 and the password exactly as typed; finish
                        // then returns to the screen that opened the wizard.
                        Hubs.getInstance().putHub(new Hubs.Hub2(address, model, 2, password));
                        finish();
                    }
                });
            }
        });
        list.addView(row);
    }
}
