package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.HubDeviceField;
import io.selrera.settings.java.fields.SwitchField;

/**
 * Pairs a device with a switch mode and has no isValid override of its own.
 */
public class SwitchAction extends CompositeCondition {
    private final SwitchField switchField;
    private final HubDeviceField device;

    /**
     * Both fields are created new, with no preset switch mode.
     */
    public SwitchAction() {
        switchField = new SwitchField();
        device = new HubDeviceField();
    }

    public SwitchAction(SwitchField switchField, HubDeviceField device) {
        this.switchField = switchField;
        this.device = device;
    }

    @Override
    public Bindable<?>[] getChildren() {
        // The device comes before the switch, the reverse of the constructor argument order.
        return new Bindable[]{device, switchField};
    }

    public SwitchField getSwitch() {
        return switchField;
    }

    public HubDeviceField getDevice() {
        return device;
    }
}
