/*
 * Binds the generic enum-ordinal parcel code to BoseActionField and its BOSE_ACTION enum, so the
 * field can cross a Binder call and be rebuilt on the other side.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.BoseActionField;
import io.selrera.settings.java.fields.BoseActionField.BOSE_ACTION;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class BoseActionParcel extends EnumActionParcel<BoseActionField, BOSE_ACTION> {

    /**
     * Public static CREATOR is the name Android looks up to unparcel this type.
     */
    public static final EnumActionCreator<BoseActionField, BOSE_ACTION> CREATOR = new EnumActionCreator<BoseActionField, BOSE_ACTION>() {

        // Supplies the constants table that the base creator indexes with the ordinal it reads.
        @Override
        protected Class<BOSE_ACTION> getEnumClass() {
            return BOSE_ACTION.class;
        }

        @Override
        protected BoseActionParcel createField(SelectFieldValue<ScalarValue<BOSE_ACTION>> value) {
            return new BoseActionParcel(new BoseActionField(value));
        }

        @Override
        public BoseActionParcel[] newArray(int size) {
            return new BoseActionParcel[size];
        }
    };

    public BoseActionParcel(BoseActionField field) {
        super(field);
    }
}
