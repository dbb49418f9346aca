/*
 * Parcels a field whose select value holds a scalar MODE constant. EnumActionParcel does the
 * encoding. The CREATOR builds a new field and parcel from each decoded select value, sizes typed
 * arrays, and names the enum class.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.YoModeField;

public class YoModeFieldParcel extends EnumActionParcel<YoModeField, YoModeField.MODE> {

    public YoModeFieldParcel(YoModeField field) {
        super(field);
    }

    public static final EnumActionCreator<YoModeField, YoModeField.MODE> CREATOR = new EnumActionCreator<YoModeField, YoModeField.MODE>() {
        @Override
        protected YoModeFieldParcel createField(SelectField.SelectFieldValue<ScalarValue<YoModeField.MODE>> state) {
            return new YoModeFieldParcel(new YoModeField(state));
        }

        @Override
        public YoModeFieldParcel[] newArray(int size) {
            return new YoModeFieldParcel[size];
        }

        @Override
        protected Class<YoModeField.MODE> getEnumClass() {
            // Provides the MODE Class object at run time, because the erased type argument cannot
            // supply it.
            return YoModeField.MODE.class;
        }
    };
}
