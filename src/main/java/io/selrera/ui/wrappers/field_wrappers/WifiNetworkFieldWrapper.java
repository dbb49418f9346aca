/*
 * Offers the Wi-Fi networks saved on the device as searchable choices for a name field. createView
 * wraps the caller's callback so that, once the view exists, the saved networks are loaded and the
 * options refreshed before the caller is told. searchOptions then filters the saved set by SSID
 * for each query.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableList;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.settings.android.fields.NameField;
import io.selrera.ui.utils.Notice;

import java.util.HashSet;
import java.util.List;

public class WifiNetworkFieldWrapper extends SearchSelectFieldWrapper {
    private HashSet<WifiConfiguration> networks = new HashSet<>();

    public WifiNetworkFieldWrapper(NameField field, String headerString, Notice notice) {
        super(field, headerString, notice);
    }

    @Override
    public synchronized void createView(android.support.v4.app.FragmentActivity fragment, ViewGroup mainContainer, final FieldWrapper.ViewCallback callback) {
        super.createView(fragment, mainContainer, new FieldWrapper.ViewCallback() {
            @Override
            public void onViewCreated(View v) {
                loadConfiguredNetworks();
                refreshOptions();
                // The caller hears of the view only after the networks are loaded and
                // refreshOptions has run.
                callback.onViewCreated(v);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    @Override
    protected ImmutableList<Pair2<NameField.NameValue, String>> getOptionsForValue(Object value) {
        // The value must be a String or null; other types fail the cast.
        return searchOptions((String) value);
    }

    @Override
    protected synchronized ImmutableList<Pair2<NameField.NameValue, String>> searchOptions(String searchExpression) {
        ImmutableList.Builder<Pair2<NameField.NameValue, String>> options =
                new ImmutableList.Builder<>();
        for (WifiConfiguration network : networks) {
            // Double quotes around SSIDs are stripped for matching and for labels, so a search of
            // "ho" matches the SSID "Home" in quotes and shows Home. A null or empty search keeps
            // every network.
            if (searchExpression == null || searchExpression.isEmpty() || network.SSID.toLowerCase().replace("\"", "").contains(searchExpression.toLowerCase())) {
                NameField.NameValue itemValue = new NameField.NameValue();
                itemValue.name = network.SSID.replace("\"", "");
                options.add(new Pair2<>(itemValue, itemValue.name));
            }
        }
        return options.build();
    }

    public void loadConfiguredNetworks() {
        WifiManager mainWifi = (WifiManager) Android.getInstance().getApplication().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> userConfiguredNetworks = mainWifi.getConfiguredNetworks();
        // A null list leaves the previously loaded networks in place.
        if (userConfiguredNetworks == null) return;
        // Cleared first so the set mirrors the latest list instead of growing across loads.
        networks.clear();
        for (WifiConfiguration network : userConfiguredNetworks) networks.add(network);
    }

    @Override
    public synchronized void onDestroyView() {
        super.onDestroyView();
    }
}
