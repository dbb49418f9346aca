/*
 * Makes EcobeeActionField parcelable by handing its EcobeeAction enum to the shared enum-ordinal
 * parcel code, which stores the chosen constant as an int.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EcobeeActionField;
import io.selrera.settings.java.fields.EcobeeActionField.EcobeeAction;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class EcobeeActionParcel extends EnumActionParcel<EcobeeActionField, EcobeeAction> {

    /**
     * CREATOR is the static field Android reads when recreating the parcel; it maps ints back to
     * EcobeeAction constants.
     */
    public static final EnumActionCreator<EcobeeActionField, EcobeeAction> CREATOR = new EnumActionCreator<EcobeeActionField, EcobeeAction>() {

        @Override
        protected Class<EcobeeAction> getEnumClass() {
            return EcobeeAction.class;
        }

        @Override
        protected EcobeeActionParcel createField(SelectFieldValue<ScalarValue<EcobeeAction>> value) {
            return new EcobeeActionParcel(new EcobeeActionField(value));
        }

        // Fresh typed array, as the Creator contract requires.
        @Override
        public EcobeeActionParcel[] newArray(int size) {
            return new EcobeeActionParcel[size];
        }
    };

    public EcobeeActionParcel(EcobeeActionField field) {
        super(field);
    }
}
