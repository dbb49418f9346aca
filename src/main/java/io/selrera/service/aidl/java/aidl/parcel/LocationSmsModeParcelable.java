/*
 * Moves a SendLocationSMSModeField across a Parcel by binding it and its LOCATION_SMS_MODE enum
 * into the common enum-action parcel. CREATOR passes each read select value to createParcelable,
 * which builds a new SendLocationSMSModeField and wraps it. getEnumClass gives the inherited
 * creator the enum's class object.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SendLocationSMSModeField;

public class LocationSmsModeParcelable extends EnumActionParcel<SendLocationSMSModeField, SendLocationSMSModeField.LOCATION_SMS_MODE> {

    public LocationSmsModeParcelable(SendLocationSMSModeField f) {
        super(f);
    }

    public final static EnumActionCreator<SendLocationSMSModeField, SendLocationSMSModeField.LOCATION_SMS_MODE> CREATOR = new EnumActionCreator() {

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return createParcelable(value);
        }

        @Override
        public LocationSmsModeParcelable[] newArray(int size) {
            // Allocates a typed array of the requested size with every slot null; the elements are
            // not filled here.
            return new LocationSmsModeParcelable[size];
        }

        protected LocationSmsModeParcelable createParcelable(SelectField.SelectFieldValue<Equatable.ScalarValue<SendLocationSMSModeField.LOCATION_SMS_MODE>> value) {
            return new LocationSmsModeParcelable(new SendLocationSMSModeField(value));
        }

        @Override
        protected Class<SendLocationSMSModeField.LOCATION_SMS_MODE> getEnumClass() {
            return SendLocationSMSModeField.LOCATION_SMS_MODE.class;
        }
    };
}
