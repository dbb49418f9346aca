package com.briroto.android.model;

import com.briroto.android.common.Value;

/**
 * Device related data of a session.
 */
public interface Device extends Matchable
{
    /**
     * Get the device ID.
     *
     * @return deviceId
     */
    String getDeviceId();

    /**
     * Get information related to device properties.
     *
     * @return Value with info
     */
    Value getInfo();

    /**
     * Get the battery level of the device.
     *
     * @return battery level
     */
    int getBatteryLevel();

    /**
     * Save this device.
     */
    void save();
}
