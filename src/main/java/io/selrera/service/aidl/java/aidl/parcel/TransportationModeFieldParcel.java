/*
 * Parcels a TransportationModeField whose select value holds a scalar TRANSPORTATION_MODE
 * constant. EnumActionParcel provides the encoding. The CREATOR wraps a decoded select value in a
 * new field and parcel, sizes typed arrays, and names the enum class the base creator needs.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.TransportationModeField;

public class TransportationModeFieldParcel extends EnumActionParcel<TransportationModeField, TransportationModeField.TRANSPORTATION_MODE> {

    public static final EnumActionCreator<TransportationModeField, TransportationModeField.TRANSPORTATION_MODE> CREATOR = new EnumActionCreator<TransportationModeField, TransportationModeField.TRANSPORTATION_MODE>() {
        @Override
        protected TransportationModeFieldParcel createField(SelectField.SelectFieldValue<ScalarValue<TransportationModeField.TRANSPORTATION_MODE>> state) {
            // Builds a new field around the decoded state and wraps it; no bytes are read in this
            // method.
            return new TransportationModeFieldParcel(new TransportationModeField(state));
        }

        @Override
        public TransportationModeFieldParcel[] newArray(int size) {
            return new TransportationModeFieldParcel[size];
        }

        @Override
        protected Class<TransportationModeField.TRANSPORTATION_MODE> getEnumClass() {
            // Returns the enum's Class object at run time, because the type argument
            // TRANSPORTATION_MODE is erased and cannot be recovered generically.
            return TransportationModeField.TRANSPORTATION_MODE.class;
        }
    };

    public TransportationModeFieldParcel(TransportationModeField field) {
        super(field);
    }
}
