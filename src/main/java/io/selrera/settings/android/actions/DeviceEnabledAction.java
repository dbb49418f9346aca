/*
 * Combines a URI field for the device with a plain string field and exposes both as children.
 * Validity rests on the string field alone, so the device URI may be invalid while the whole
 * condition still passes.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.android.fields.UriField;
import io.selrera.settings.java.fields.PlainStringField;

public class DeviceEnabledAction extends CompositeCondition {

    private UriField deviceField;
    private PlainStringField enabledField;

    public DeviceEnabledAction() {
        this.deviceField = new UriField();
        this.enabledField = new PlainStringField();
    }

    public DeviceEnabledAction(UriField deviceField, PlainStringField enabledField) {
        this.deviceField = deviceField;
        this.enabledField = enabledField;
    }

    /**
     * deviceField plays no part in the result, though it is still bound through getChildren.
     */
    @Override
    public boolean isValid() {
        return enabledField.isValid();
    }

    @Override
    public Bindable<?>[] getChildren() {
        return new Bindable<?>[] {deviceField, enabledField};
    }

    public UriField getDeviceField() {
        return deviceField;
    }

    public PlainStringField getEnabledField() {
        return enabledField;
    }
}
