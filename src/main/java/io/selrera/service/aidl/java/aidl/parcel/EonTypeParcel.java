/*
 * Makes EonTypeField parcelable through the enum base, storing the selected EON_TYPE constant by
 * its ordinal.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EonTypeField;
import io.selrera.settings.java.fields.EonTypeField.EON_TYPE;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class EonTypeParcel extends EnumActionParcel<EonTypeField, EON_TYPE> {

    /**
     * Static CREATOR that Android uses to rebuild EonTypeParcel objects; its hooks name the enum
     * and build the field.
     */
    public static final EnumActionCreator<EonTypeField, EON_TYPE> CREATOR = new EnumActionCreator<EonTypeField, EON_TYPE>() {

        @Override
        protected Class<EON_TYPE> getEnumClass() {
            return EON_TYPE.class;
        }

        // Wraps the decoded selection in a new EonTypeField and parcel.
        @Override
        protected EonTypeParcel createField(SelectFieldValue<ScalarValue<EON_TYPE>> value) {
            return new EonTypeParcel(new EonTypeField(value));
        }

        @Override
        public EonTypeParcel[] newArray(int size) {
            return new EonTypeParcel[size];
        }
    };

    public EonTypeParcel(EonTypeField field) {
        super(field);
    }
}
