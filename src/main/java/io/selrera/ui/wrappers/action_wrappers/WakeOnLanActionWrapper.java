/*
 * Describes the wake-on-LAN action. It needs no providers, has two single-line text editors for
 * the broadcast and MAC addresses, and builds a summary that names the MAC address. Its name,
 * description and read-more text are English literals rather than resource strings.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.WakeOnLanAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.WakeOnLanActionSettings;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class WakeOnLanActionWrapper extends ActionWrapperAdapter<WakeOnLanActionSettings> {
    @Override
    public String getCustomDescription(WakeOnLanActionSettings settings) {
        // Casts the MAC field value to a string box and appends the stored text unchanged, with no
        // formatting.
        return "Send a WOL to " + ((Equatable.ValueBox<String>) ((ValueField.ValueFieldValue) settings.getMacAddressField().getValue()).value).value;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return WakeOnLanAction.Type.WAKE_ON_LAN;
    }

    @Override
    public WakeOnLanActionSettings defaultSettings() {
        return new WakeOnLanActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // An empty set, so the action depends on no provider.
        return new HashSet<>();
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_wol_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_wol_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_wol_image);
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Arrays.asList(ActionCategory.HOME_AUTOMATION, ActionCategory.TOOLS);
    }

    @Override
    public int getHeaderGradientColor() {
        // Parses the hex string into a packed color int.
        return Color.parseColor("#000000");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(final WakeOnLanActionSettings settings) {
        // Arrays.asList returns a fixed-size list, so callers can replace editors but cannot add
        // or remove them. The broadcast-address editor comes before the MAC editor.
        return Arrays.asList(
                new SingleLineTextFieldWrapper(settings.getBroadcastAddressField(), "Broadcast address", null),
                new SingleLineTextFieldWrapper(settings.getMacAddressField(), "MAC address", null));
    }

    @Override
    public long getReleaseDate() {
        // The five-argument constructor sets year, month, day, hour and minute in the default time
        // zone, with seconds and milliseconds at zero.
        return new DateTime(2016, 12, 21, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 900;
    }

    @Override
    public String getDescription() {
        return "Wake-on-LAN";
    }

    @Override
    public String getName() {
        return "Wake-on-LAN";
    }

    @Override
    public CharSequence getReadMoreText() {
        return "Send a WoL magic packet to a device. You must enable WoL on the device for this to work.";
    }
}
