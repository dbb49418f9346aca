/*
 * Carries a PresetMessageModeField across a Parcel; its PRESET_MESSAGE selection is encoded by the
 * inherited EnumActionParcel logic. The creator only supplies the type-specific parts: wrapping a
 * decoded SelectFieldValue in a new field, creating typed arrays, and naming the enum class.
 */
package io.selrera.service.aidl.android.aidl.fieldparcels;

import io.selrera.core.events.Equatable;
import io.selrera.service.aidl.java.aidl.parcel.EnumActionParcel;
import io.selrera.settings.java.fields.PresetMessageModeField;
import io.selrera.settings.java.fields.SelectField;

public class PresetMessageModeFieldParcel extends EnumActionParcel<PresetMessageModeField, PresetMessageModeField.PRESET_MESSAGE> {
    public static final EnumActionParcel.EnumActionCreator<PresetMessageModeField, PresetMessageModeField.PRESET_MESSAGE> CREATOR = new EnumActionParcel.EnumActionCreator<PresetMessageModeField, PresetMessageModeField.PRESET_MESSAGE>() {
        @Override
        protected PresetMessageModeFieldParcel createField(SelectField.SelectFieldValue<Equatable.ScalarValue<PresetMessageModeField.PRESET_MESSAGE>> value) {
            return new PresetMessageModeFieldParcel(new PresetMessageModeField(value));
        }

        @Override
        public PresetMessageModeFieldParcel[] newArray(int size) {
            return new PresetMessageModeFieldParcel[size];
        }

        @Override
        protected Class<PresetMessageModeField.PRESET_MESSAGE> getEnumClass() {
            return PresetMessageModeField.PRESET_MESSAGE.class;
        }
    };

    public PresetMessageModeFieldParcel(PresetMessageModeField field) {
        super(field);
    }
}
