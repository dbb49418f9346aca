/*
 * Parcels a VolumeActionField whose select value holds a scalar VOLUME_ACTION constant.
 * EnumActionParcel does the encoding. This file supplies createField, which turns a decoded select
 * value into a new field and parcel, newArray, and the enum class.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.VolumeActionField;

public class VolumeActionFieldParcel extends EnumActionParcel<VolumeActionField, VolumeActionField.VOLUME_ACTION> {

    public VolumeActionFieldParcel(VolumeActionField field) {
        super(field);
    }

    public static final EnumActionCreator<VolumeActionField, VolumeActionField.VOLUME_ACTION> CREATOR = new EnumActionCreator<VolumeActionField, VolumeActionField.VOLUME_ACTION>() {
        @Override
        protected VolumeActionFieldParcel createField(SelectField.SelectFieldValue<ScalarValue<VolumeActionField.VOLUME_ACTION>> state) {
            return new VolumeActionFieldParcel(new VolumeActionField(state));
        }

        @Override
        public VolumeActionFieldParcel[] newArray(int size) {
            return new VolumeActionFieldParcel[size];
        }

        @Override
        protected Class<VolumeActionField.VOLUME_ACTION> getEnumClass() {
            // Gives the enum's Class object at run time, because the type argument is erased and
            // cannot be recovered from the creator's declaration.
            return VolumeActionField.VOLUME_ACTION.class;
        }
    };
}
