/*
 * Wraps a BluetoothDevice as a DeviceEntry for the discovery listeners. Equality and hashing
 * combine the inherited state with the wrapped device. The display name falls back from the
 * device's current name, to a name stored at construction, to the hardware address.
 */
package com.google.android.tv.support.remote.discovery;

import android.bluetooth.BluetoothDevice;
import android.net.Uri;
import android.text.TextUtils;

/** A device found over Bluetooth. */
public class BluetoothDeviceEntry extends DeviceEntry {
    final BluetoothDevice device;
    final String mName;

    BluetoothDeviceEntry(BluetoothDevice device) {
        this(device, device.getName());
    }

    BluetoothDeviceEntry(BluetoothDevice device, String name) {
        this.device = device;
        mName = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj)) {
            return false;
        }
        BluetoothDeviceEntry that = (BluetoothDeviceEntry) obj;
        return device.equals(that.device);
    }

    String getAddress() {
        return device.getAddress();
    }

    @Override
    public CharSequence getName() {
        // Unless the inherited mDeviceInfo is set, the name read from the device now wins. If that
        // name is empty the stored mName is used, and if both are empty the address is returned
        // instead.
        String name = device.getName();
        if (mDeviceInfo == null) {
            return (TextUtils.isEmpty(name) && TextUtils.isEmpty(mName)) ?
                    device.getAddress() : (TextUtils.isEmpty(name) ? mName : name);
        }
        return mDeviceInfo.getName();
    }

    @Override
    public Uri getUri() {
        return new Uri.Builder()
                .scheme("bt")
                .encodedAuthority(device.getAddress())
                .fragment(getName().toString())
                .build();
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + device.hashCode();
    }
}
