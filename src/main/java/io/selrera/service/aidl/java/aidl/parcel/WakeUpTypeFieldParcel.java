/*
 * Parcels a WakeUpTypeField whose select value holds a scalar WAKE_UP constant. EnumActionParcel
 * handles the encoding. The CREATOR builds a new field and parcel from each decoded select value,
 * sizes typed arrays, and names the enum class.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.WakeUpTypeField;

public class WakeUpTypeFieldParcel extends EnumActionParcel<WakeUpTypeField, WakeUpTypeField.WAKE_UP> {

    public WakeUpTypeFieldParcel(WakeUpTypeField field) {
        super(field);
    }

    public static final EnumActionCreator<WakeUpTypeField, WakeUpTypeField.WAKE_UP> CREATOR = new EnumActionCreator<WakeUpTypeField, WakeUpTypeField.WAKE_UP>() {
        @Override
        protected WakeUpTypeFieldParcel createField(SelectField.SelectFieldValue<ScalarValue<WakeUpTypeField.WAKE_UP>> state) {
            return new WakeUpTypeFieldParcel(new WakeUpTypeField(state));
        }

        @Override
        public WakeUpTypeFieldParcel[] newArray(int size) {
            return new WakeUpTypeFieldParcel[size];
        }

        @Override
        protected Class<WakeUpTypeField.WAKE_UP> getEnumClass() {
            // Provides the WAKE_UP Class object at run time, because the erased type argument
            // cannot supply it.
            return WakeUpTypeField.WAKE_UP.class;
        }
    };
}
