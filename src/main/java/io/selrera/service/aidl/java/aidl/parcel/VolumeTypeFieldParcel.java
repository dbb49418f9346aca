/*
 * Parcels a VolumeTypeField whose select value holds a scalar VOLUME_TYPE constant.
 * EnumActionParcel handles the encoding. The CREATOR here builds a new field and parcel from each
 * decoded select value, sizes typed arrays, and names the enum class.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.VolumeTypeField;

public class VolumeTypeFieldParcel extends EnumActionParcel<VolumeTypeField, VolumeTypeField.VOLUME_TYPE> {

    public VolumeTypeFieldParcel(VolumeTypeField field) {
        super(field);
    }

    public static final EnumActionCreator<VolumeTypeField, VolumeTypeField.VOLUME_TYPE> CREATOR = new EnumActionCreator<VolumeTypeField, VolumeTypeField.VOLUME_TYPE>() {
        @Override
        protected VolumeTypeFieldParcel createField(SelectField.SelectFieldValue<ScalarValue<VolumeTypeField.VOLUME_TYPE>> state) {
            return new VolumeTypeFieldParcel(new VolumeTypeField(state));
        }

        @Override
        public VolumeTypeFieldParcel[] newArray(int size) {
            return new VolumeTypeFieldParcel[size];
        }

        @Override
        protected Class<VolumeTypeField.VOLUME_TYPE> getEnumClass() {
            // Provides the enum's Class object at run time, because the erased type argument
            // cannot supply it.
            return VolumeTypeField.VOLUME_TYPE.class;
        }
    };
}
