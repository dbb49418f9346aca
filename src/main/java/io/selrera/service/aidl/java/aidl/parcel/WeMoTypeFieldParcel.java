/*
 * Parcels a field whose select value holds a scalar constant of the field's type enum.
 * EnumActionParcel does the encoding. The CREATOR builds a new field and parcel from each decoded
 * select value, sizes typed arrays, and names the enum class.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.WeMoTypeField;

public class WeMoTypeFieldParcel extends EnumActionParcel<WeMoTypeField, WeMoTypeField.WEMO_TYPE> {

    public WeMoTypeFieldParcel(WeMoTypeField field) {
        super(field);
    }

    public static final EnumActionCreator<WeMoTypeField, WeMoTypeField.WEMO_TYPE> CREATOR = new EnumActionCreator<WeMoTypeField, WeMoTypeField.WEMO_TYPE>() {
        @Override
        protected WeMoTypeFieldParcel createField(SelectField.SelectFieldValue<ScalarValue<WeMoTypeField.WEMO_TYPE>> state) {
            return new WeMoTypeFieldParcel(new WeMoTypeField(state));
        }

        @Override
        public WeMoTypeFieldParcel[] newArray(int size) {
            return new WeMoTypeFieldParcel[size];
        }

        @Override
        protected Class<WeMoTypeField.WEMO_TYPE> getEnumClass() {
            // Provides the enum's Class object at run time, because the erased type argument
            // cannot supply it.
            return WeMoTypeField.WEMO_TYPE.class;
        }
    };
}
