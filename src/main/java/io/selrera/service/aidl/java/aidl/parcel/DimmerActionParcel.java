/*
 * Specializes the enum parcel base for DimmerActionField and its DimmerAction enum; the only
 * per-type work is naming the enum and building the field.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.DimmerActionField;
import io.selrera.settings.java.fields.DimmerActionField.DimmerAction;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class DimmerActionParcel extends EnumActionParcel<DimmerActionField, DimmerAction> {

    public static final EnumActionCreator<DimmerActionField, DimmerAction> CREATOR = new EnumActionCreator<DimmerActionField, DimmerAction>() {

        // Example: if the parcel holds 2, the base returns the third DimmerAction constant in
        // declaration order.
        @Override
        protected Class<DimmerAction> getEnumClass() {
            return DimmerAction.class;
        }

        @Override
        protected DimmerActionParcel createField(SelectFieldValue<ScalarValue<DimmerAction>> value) {
            return new DimmerActionParcel(new DimmerActionField(value));
        }

        // Typed array for the Creator contract.
        @Override
        public DimmerActionParcel[] newArray(int size) {
            return new DimmerActionParcel[size];
        }
    };

    public DimmerActionParcel(DimmerActionField field) {
        super(field);
    }
}
