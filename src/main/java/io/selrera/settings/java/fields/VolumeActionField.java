/*
 * Select field choosing UP, DOWN, SET or MUTE; both constructors give EnumSelectField the enum
 * class, and one also passes an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class VolumeActionField extends EnumSelectField<VolumeActionField, VolumeActionField.VOLUME_ACTION> {

    public enum VOLUME_ACTION {UP, DOWN, SET, MUTE}

    public VolumeActionField(SelectField.SelectFieldValue<Equatable.ScalarValue<VOLUME_ACTION>> value) {
        super(value, VOLUME_ACTION.class);
    }

    public VolumeActionField() {
        super(VOLUME_ACTION.class);
    }
}
