package com.briroto.android.support;

import com.briroto.android.common.Value;
import com.briroto.android.model.Device;

/**
 * Device with properties.
 */
public interface Properties2 extends Device
{
    /**
     * Get the properties stored for this device.
     *
     * @return properties managed for this object
     */
    Value getProperties();
}
