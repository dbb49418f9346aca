/*
 * Offers the bonded Bluetooth devices as searchable choices for a device field. createView fills
 * the device set before the view is built, and searchOptions filters that set by name for each
 * query.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableList;

import io.selrera.core.util.Pair2;
import io.selrera.settings.android.fields.DeviceField;
import io.selrera.ui.utils.Notice;

import java.util.HashSet;

public class BluetoothDeviceFieldWrapper extends SearchSelectFieldWrapper {
	/**
	 * Only grows: loadBondedDevices adds without clearing, and the set drops equal repeats.
	 * Iteration order, and so option order, is unspecified.
	 */
	HashSet<BluetoothDevice> devices = new HashSet<>();

	@Override
	protected ImmutableList<Pair2<DeviceField.DeviceValue, String>> getOptionsForValue(Object value) {
		// The value must be a String or null; anything else fails the cast.
		return searchOptions((String) value);
	}

	public BluetoothDeviceFieldWrapper(DeviceField field, String headerString, Notice notice) {
		super(field, headerString, notice);
	}

	@Override
	public synchronized void createView(android.support.v4.app.FragmentActivity fragment, ViewGroup mainContainer, FieldWrapper.ViewCallback callback) {
        loadBondedDevices();
        super.createView(fragment, mainContainer, callback);
	}

    @Override
    protected synchronized ImmutableList<Pair2<DeviceField.DeviceValue, String>> searchOptions(String searchExpression) {
        ImmutableList.Builder<Pair2<DeviceField.DeviceValue, String>> options =
                new ImmutableList.Builder<>();
        for (BluetoothDevice device : devices) {
            // A null or empty search keeps every device, even one with a null name; a non-empty
            // search matches by case-insensitive substring, so "head" matches "My Headphones", and
            // skips unnamed devices.
            if (searchExpression == null || searchExpression.isEmpty() || (device.getName() != null && device.getName().toLowerCase().contains(searchExpression.toLowerCase()))) {
                DeviceField.DeviceValue itemValue = new DeviceField.DeviceValue();
                itemValue.name = device.getName();
                itemValue.address = device.getAddress();
                options.add(new Pair2<>(itemValue, itemValue.name));
            }
        }
        return options.build();
    }

    public void loadBondedDevices() {
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            devices.add(device);
        }
    }
}
