/*
 * Parcels a field whose select value holds a scalar TYPE constant. EnumActionParcel does the
 * encoding. The CREATOR builds a new field and parcel from each decoded select value, sizes typed
 * arrays, and names the enum class.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.YoTypeField;

public class YoTypeFieldParcel extends EnumActionParcel<YoTypeField, YoTypeField.TYPE> {

    public YoTypeFieldParcel(YoTypeField field) {
        super(field);
    }

    public static final EnumActionCreator<YoTypeField, YoTypeField.TYPE> CREATOR = new EnumActionCreator<YoTypeField, YoTypeField.TYPE>() {
        @Override
        protected YoTypeFieldParcel createField(SelectField.SelectFieldValue<ScalarValue<YoTypeField.TYPE>> state) {
            return new YoTypeFieldParcel(new YoTypeField(state));
        }

        @Override
        public YoTypeFieldParcel[] newArray(int size) {
            return new YoTypeFieldParcel[size];
        }

        @Override
        protected Class<YoTypeField.TYPE> getEnumClass() {
            // Provides the TYPE Class object at run time, because the erased type argument cannot
            // supply it.
            return YoTypeField.TYPE.class;
        }
    };
}
