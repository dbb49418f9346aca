/*
 * Wires EcobeeAlterActionField and its EcobeeAlterAction enum into the enum parcel base; the
 * selection is sent as the constant's ordinal and restored by index.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EcobeeAlterActionField;
import io.selrera.settings.java.fields.EcobeeAlterActionField.EcobeeAlterAction;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class EcobeeAlterActionParcel extends EnumActionParcel<EcobeeAlterActionField, EcobeeAlterAction> {

    public static final EnumActionCreator<EcobeeAlterActionField, EcobeeAlterAction> CREATOR = new EnumActionCreator<EcobeeAlterActionField, EcobeeAlterAction>() {

        // Sender and receiver must agree on the constant order of EcobeeAlterAction, because only
        // the ordinal crosses the parcel.
        @Override
        protected Class<EcobeeAlterAction> getEnumClass() {
            return EcobeeAlterAction.class;
        }

        // Receives the already decoded selection and wraps it in a new field and parcel.
        @Override
        protected EcobeeAlterActionParcel createField(SelectFieldValue<ScalarValue<EcobeeAlterAction>> value) {
            return new EcobeeAlterActionParcel(new EcobeeAlterActionField(value));
        }

        @Override
        public EcobeeAlterActionParcel[] newArray(int size) {
            return new EcobeeAlterActionParcel[size];
        }
    };

    public EcobeeAlterActionParcel(EcobeeAlterActionField field) {
        super(field);
    }
}
