/*
 * Hooks LightColorRandomModeField, whose selected value wraps a RANDOM_MODE constant, into the
 * inherited enum parcelling classes. The creator states the enum class, constructs a new field and
 * parcel from a SelectFieldValue, and sizes typed arrays. No parcel layout is declared here.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.LightColorRandomModeField;
import io.selrera.settings.java.fields.LightColorRandomModeField.RANDOM_MODE;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class LightColorRandomModeFieldParcel extends EnumActionParcel<LightColorRandomModeField, LightColorRandomModeField.RANDOM_MODE> {

    public static final EnumActionCreator<LightColorRandomModeField, RANDOM_MODE> CREATOR = new EnumActionCreator<LightColorRandomModeField, RANDOM_MODE>() {
        @Override
        protected Class<RANDOM_MODE> getEnumClass() {
            // Supplies the enum type at runtime, which the erased generic parameter cannot.
            return RANDOM_MODE.class;
        }

        protected LightColorRandomModeFieldParcel newParcel(SelectFieldValue<ScalarValue<RANDOM_MODE>> value) {
            return new LightColorRandomModeFieldParcel(new LightColorRandomModeField(value));
        }

        @Override
        protected OptionalFieldParceler<LightColorRandomModeField, ScalarValue<RANDOM_MODE>> createField(SelectFieldValue<ScalarValue<RANDOM_MODE>> value) {
            return newParcel(value);
        }

        // Creates an array of the concrete subclass rather than of the declared base type.
        @Override
        public LightColorRandomModeFieldParcel[] newArray(int size) {
            return new LightColorRandomModeFieldParcel[size];
        }
    };

    public LightColorRandomModeFieldParcel(LightColorRandomModeField field) {
        super(field);
    }

}
