/*
 * Gives EcobeeClimateField a Parcel form by reusing the enum-ordinal encoding with its Climate
 * enum; nothing beyond the enum class and the field constructor is specific to this type.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EcobeeClimateField;
import io.selrera.settings.java.fields.EcobeeClimateField.Climate;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class EcobeeClimateParcel extends EnumActionParcel<EcobeeClimateField, Climate> {

    public static final EnumActionCreator<EcobeeClimateField, Climate> CREATOR = new EnumActionCreator<EcobeeClimateField, Climate>() {

        @Override
        protected Class<Climate> getEnumClass() {
            return Climate.class;
        }

        // Builds the field from the decoded Climate selection and returns it wrapped in a parcel.
        @Override
        protected EcobeeClimateParcel createField(SelectFieldValue<ScalarValue<Climate>> value) {
            return new EcobeeClimateParcel(new EcobeeClimateField(value));
        }

        @Override
        public EcobeeClimateParcel[] newArray(int size) {
            return new EcobeeClimateParcel[size];
        }
    };

    /**
     * Field to send; it is written through the inherited hooks.
     */
    public EcobeeClimateParcel(EcobeeClimateField field) {
        super(field);
    }
}
