/*
 * Groups a pairing switch field and a device field into one composite condition that exposes both
 * as its children and through getters. Either constructor fills both final fields once: the
 * no-argument one builds fresh default fields, and the other stores caller-supplied instances as
 * they are.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.BluetoothPairSwitchField;
import io.selrera.settings.android.fields.DeviceField;

/**
 * A pairing switch together with a device field. Without an isValid override here, validation
 * is left to the base class.
 */
public class BluetoothPairAction extends CompositeCondition {

    private final BluetoothPairSwitchField bluetoothPairSwitch;
    private final DeviceField pairField;

    public BluetoothPairAction() {
        this.bluetoothPairSwitch = new BluetoothPairSwitchField();
        this.pairField = new DeviceField();
    }

    public BluetoothPairAction(BluetoothPairSwitchField bluetoothPairSwitch, DeviceField pairField) {
        this.bluetoothPairSwitch = bluetoothPairSwitch;
        this.pairField = pairField;
    }

    /**
     * The array is rebuilt on each call. Callers get a new array each time, but it always holds
     * the same two field instances, switch before device.
     */
    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {bluetoothPairSwitch, pairField};
    }

    public BluetoothPairSwitchField getBluetoothPairSwitch() {
        return bluetoothPairSwitch;
    }

    public DeviceField getPairField() {
        return pairField;
    }

}
