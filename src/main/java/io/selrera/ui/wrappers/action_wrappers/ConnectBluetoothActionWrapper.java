/*
 * Describes the Bluetooth pairing action to the editing UI, backed by BluetoothPairAction settings
 * that hold a pair-mode switch and a device field. getFieldWrappers exposes those two fields as
 * wrappers, and getCustomDescription reads both of them to build a summary. The other methods
 * return the action kind, new defaults, an empty provider set, resource text, drawables, a
 * category and a priority.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.ConnectBluetoothAction;
import io.selrera.core.events.Equatable;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.BluetoothPairAction;
import io.selrera.settings.android.fields.BluetoothPairSwitchField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.BluetoothDeviceFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.BluetoothPairSwitchFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConnectBluetoothActionWrapper extends ActionWrapperAdapter<BluetoothPairAction> {

    @Override
    public Manager.Entity.Kind getType() {
        return ConnectBluetoothAction.Type.CONNECT_BLUETOOTH;
    }

    @Override
    public BluetoothPairAction defaultSettings() {
        return new BluetoothPairAction();
    }

    /**
     * Returns a new empty set on each call, so no provider is required.
     */
    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_pair_bluetooth_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_pair_bluetooth_description);
    }

    /**
     * Maps the three pair modes to three resource prefixes, each followed by the selected device's
     * name. TOGGLE uses description 3, PAIR uses description 1 and UNPAIR uses description 2, so
     * with PAIR chosen the text is description 1 plus that name. Any other mode, including null,
     * leaves the empty string.
     */
    @Override
    public String getCustomDescription(BluetoothPairAction settings) {
        String string = "";
        // The raw ScalarValue cast yields an Object, so a second cast to PAIR_MODE is needed. A
        // value of another type throws ClassCastException here.
        BluetoothPairSwitchField.PAIR_MODE value = (BluetoothPairSwitchField.PAIR_MODE) ((Equatable.ScalarValue) settings.getBluetoothPairSwitch().getValue().value).value;

        if (value == BluetoothPairSwitchField.PAIR_MODE.TOGGLE) {
            string += Android.getInstance().getApplication().getString(R.string.action_pair_bluetooth_custom_description_3);
            string += settings.getPairField().getValue().value.name;
        } else if (value == BluetoothPairSwitchField.PAIR_MODE.PAIR) {
            string += Android.getInstance().getApplication().getString(R.string.action_pair_bluetooth_custom_description_1);
            string += settings.getPairField().getValue().value.name;
        } else if (value == BluetoothPairSwitchField.PAIR_MODE.UNPAIR) {
            string += Android.getInstance().getApplication().getString(R.string.action_pair_bluetooth_custom_description_2);
            string += settings.getPairField().getValue().value.name;
        }

        return string;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_pair_bluetooth_read_more);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_connect_to_bluetooth_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_connect_to_bluetooth_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(
                Android.getInstance().getApplication(),
                R.drawable.action_connect_to_bluetooth_image
        );
    }

    /**
     * "#6984FF" parses to an opaque blue, used for the header gradient.
     */
    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#6984FF");
    }

    /**
     * The switch wrapper gets an empty label, and the device wrapper takes a hint string from
     * resources as its label. The list from Arrays.asList is fixed-size and cannot be resized.
     */
    @Override
    public List<FieldWrapper> getFieldWrappers(BluetoothPairAction settings) {
        return Arrays.<FieldWrapper> asList(
                new BluetoothPairSwitchFieldWrapper(
                        settings.getBluetoothPairSwitch(),
                        "",
                        null),
                new BluetoothDeviceFieldWrapper(
                        settings.getPairField(),
                        Android.getInstance().getApplication().getResources().getString(R.string.action_pair_bluetooth_hint),
                        null)
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.PHONE_CONTROL);
    }

    @Override
    public int getActionPriority() {
        return 4000;
    }
}
