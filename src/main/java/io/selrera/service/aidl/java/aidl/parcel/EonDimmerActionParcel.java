/*
 * Hooks EonDimmerActionField and its EON_DIMMER_ACTION enum into the enum-ordinal parcel base, so
 * the chosen action crosses a Parcel as one int.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.EonDimmerActionField;
import io.selrera.settings.java.fields.EonDimmerActionField.EON_DIMMER_ACTION;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class EonDimmerActionParcel extends EnumActionParcel<EonDimmerActionField, EON_DIMMER_ACTION> {

    public static final EnumActionCreator<EonDimmerActionField, EON_DIMMER_ACTION> CREATOR = new EnumActionCreator<EonDimmerActionField, EON_DIMMER_ACTION>() {

        // The base indexes this constant table with the int it reads, so reordering
        // EON_DIMMER_ACTION changes which constant an int means.
        @Override
        protected Class<EON_DIMMER_ACTION> getEnumClass() {
            return EON_DIMMER_ACTION.class;
        }

        @Override
        protected EonDimmerActionParcel createField(SelectFieldValue<ScalarValue<EON_DIMMER_ACTION>> value) {
            return new EonDimmerActionParcel(new EonDimmerActionField(value));
        }

        // Typed array for Android's Parcelable.Creator.
        @Override
        public EonDimmerActionParcel[] newArray(int size) {
            return new EonDimmerActionParcel[size];
        }
    };

    public EonDimmerActionParcel(EonDimmerActionField field) {
        super(field);
    }
}
