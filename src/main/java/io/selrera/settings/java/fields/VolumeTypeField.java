/*
 * Select field choosing SYSTEM, RINGTONE or MEDIA; both constructors pass the enum class to
 * EnumSelectField, one also an existing selection value.
 */
package io.selrera.settings.java.fields;

import io.selrera.core.events.Equatable;

public class VolumeTypeField extends EnumSelectField<VolumeTypeField, VolumeTypeField.VOLUME_TYPE> {

    public enum VOLUME_TYPE {SYSTEM, RINGTONE, MEDIA}

    public VolumeTypeField() {
        super(VOLUME_TYPE.class);
    }

    public VolumeTypeField(SelectField.SelectFieldValue<Equatable.ScalarValue<VOLUME_TYPE>> value) {
        super(value, VOLUME_TYPE.class);
    }
}
