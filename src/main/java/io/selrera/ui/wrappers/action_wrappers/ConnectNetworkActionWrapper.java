/*
 * Describes the Wi-Fi connect action for the UI, pairing the ConnectNetworkAction kind key with a
 * CoarseLocationAction settings object. Every text and drawable is looked up at call time from the
 * application held by the Android singleton, so nothing is cached here. getCustomDescription and
 * getFieldWrappers both work on the settings' coarse location field. The wrapper list hands that
 * field object to a WifiNetworkFieldWrapper, and the description reads the chosen network's name
 * back out of the same field.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.ConnectNetworkAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.CoarseLocationAction;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.WifiNetworkFieldWrapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConnectNetworkActionWrapper extends ActionWrapperAdapter<CoarseLocationAction> {
    @Override
    public Manager.Entity.Kind getType() {
        return ConnectNetworkAction.Type.CONNECT_NETWORK;
    }

    @Override
    public CoarseLocationAction defaultSettings() {
        return new CoarseLocationAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // A new empty set on every call, so this action lists no providers and a caller changing
        // the returned set does not affect later calls.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_connect_wifi_name);
    }

    @Override
    public String getDescription() {
        return  Android.getInstance().getApplication().getString(R.string.action_connect_wifi_description);
    }

    @Override
    public String getCustomDescription(CoarseLocationAction settings) {
        // Joins the localized prefix and the selected network's name directly, with no separator
        // added here. The name is read through three levels of the field value, so each of them
        // must be non-null.
        return Android.getInstance().getApplication().getString(R.string.action_connect_wifi_custom_description) + settings.getCoarseLocation().getValue().value.name;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_connect_wifi_read_more);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_connect_to_wifi_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_connect_to_wifi_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_connect_to_wifi_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // Parsed from the hex string on every call; hex parsing ignores letter case, so the
        // mixed-case digits are accepted.
        return Color.parseColor("#7B4Bff");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(CoarseLocationAction settings) {
        // A one-element immutable list. The wrapper receives a reference to the settings' own
        // field object, not its current value.
        return Collections.singletonList(new WifiNetworkFieldWrapper(settings.getCoarseLocation(), Android.getInstance().getApplication().getResources().getString(R.string.action_connect_wifi_hint), null));
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.PHONE_CONTROL);
    }

    @Override
    public int getActionPriority() {
        return 1900;
    }
}
