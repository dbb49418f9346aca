/*
 * Presents the Bluetooth pair-switch field as a list of its PAIR_MODE constants. Each constant is
 * labelled with a localized string from the application's resources. The labels come from a
 * function handed to EnumListFieldWrapper.createOptions, whose result is passed to the superclass.
 */
package io.selrera.ui.wrappers.field_wrappers;

import com.google.common.base.Function;

import io.selrera.core.android.services.Android;
import io.selrera.settings.android.fields.BluetoothPairSwitchField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class BluetoothPairSwitchFieldWrapper extends EnumListFieldWrapper<BluetoothPairSwitchField, BluetoothPairSwitchField.PAIR_MODE> {

    public BluetoothPairSwitchFieldWrapper(BluetoothPairSwitchField field, String labelText, Notice utils) {
        super(field, labelText, utils, EnumListFieldWrapper.createOptions(BluetoothPairSwitchField.PAIR_MODE.class, new Function<BluetoothPairSwitchField.PAIR_MODE, String>() {
            @Override
            public String apply(BluetoothPairSwitchField.PAIR_MODE action) {
                // Each label is read from the application context when createOptions calls this
                // function. A constant not covered here falls through to the RuntimeException.
                switch (action) {
                    case PAIR:
                        return Android.getInstance().getApplication().getString(R.string.action_pair_bluetooth_custom_description_1);
                    case UNPAIR:
                        return Android.getInstance().getApplication().getString(R.string.action_pair_bluetooth_custom_description_2);
                    case TOGGLE:
                        return Android.getInstance().getApplication().getString(R.string.action_pair_bluetooth_custom_description_3);
                }
                throw new RuntimeException();
            }
        }));
    }
}
