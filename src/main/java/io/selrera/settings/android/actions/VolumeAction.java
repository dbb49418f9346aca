/*
 * Describes a volume change through an action field, a level, a stream type and a switch. isValid
 * always needs a valid action and type, and it adds the level for SET and the switch for MUTE.
 * getRequiredPermissions always asks for notification policy access.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.settings.java.fields.VolumeTypeField;

public class VolumeAction extends CompositeCondition {

    private final VolumeActionField volumeAction;
    private final MultiIntegerField volumeLevel;
    private final VolumeTypeField volumeType;
    private final SwitchField switchValue;

    public VolumeAction() {
        this.volumeAction = new VolumeActionField();
        this.volumeLevel = new MultiIntegerField();
        this.volumeType = new VolumeTypeField();
        this.switchValue = new SwitchField();
    }

    public VolumeAction(VolumeActionField volumeAction, MultiIntegerField volumeLevel, VolumeTypeField volumeType, SwitchField switchValue) {
        this.volumeAction = volumeAction;
        this.volumeLevel = volumeLevel;
        this.volumeType = volumeType;
        this.switchValue = switchValue;
    }

    @Override
    public boolean isValid() {
        if (!volumeAction.isValid())
            return false;
        if (!volumeType.isValid())
            return false;
        // Example: SET with an invalid level fails here even when the switch is valid. MUTE skips
        // this check and is decided by the switch on the return line. Any other action passes once
        // the action and type are valid.
        if (volumeAction.getValue().value.value == VolumeActionField.VOLUME_ACTION.SET) {
            if (!volumeLevel.isValid()) {
                return false;
            }
        }
        return volumeAction.getValue().value.value != VolumeActionField.VOLUME_ACTION.MUTE || switchValue.isValid();
    }

    @Override
    public Bindable<?>[] getChildren() {
        // Children come as action, level, switch, type, which differs from the declaration order.
        return new Bindable<?>[] {volumeAction, volumeLevel, switchValue, volumeType};
    }

    public VolumeActionField getVolumeAction() {
        return volumeAction;
    }

    public MultiIntegerField getVolumeLevel() {
        return volumeLevel;
    }

    public SwitchField getSwitchValue() {
        return switchValue;
    }

    public VolumeTypeField getVolumeType() {
        return volumeType;
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[] {"android.permission.ACCESS_NOTIFICATION_POLICY"};
    }
}
