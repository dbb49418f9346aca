/*
 * Moves a PhilipsHueTypeField across a Parcel by supplying that field type and its
 * PHILIPS_HUE_TYPE enum to the generic enum-action parcel. The creator turns a read select value
 * into a new field wrapped in a new parcelable, and it reports the enum class through
 * getEnumClass.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.PhilipsHueTypeField;
import io.selrera.settings.java.fields.SelectField;

public class PhilipsHueTypeParcelable extends EnumActionParcel<PhilipsHueTypeField, PhilipsHueTypeField.PHILIPS_HUE_TYPE> {

    public PhilipsHueTypeParcelable(PhilipsHueTypeField f) {
        super(f);
    }

    public final static EnumActionCreator<PhilipsHueTypeField, PhilipsHueTypeField.PHILIPS_HUE_TYPE> CREATOR = new EnumActionCreator() {

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            // createField only narrows the raw value to the typed createParcelable, so any change
            // to how an instance is built belongs there.
            return createParcelable(value);
        }

        @Override
        public PhilipsHueTypeParcelable[] newArray(int size) {
            return new PhilipsHueTypeParcelable[size];
        }

        protected PhilipsHueTypeParcelable createParcelable(SelectField.SelectFieldValue<Equatable.ScalarValue<PhilipsHueTypeField.PHILIPS_HUE_TYPE>> value) {
            return new PhilipsHueTypeParcelable(new PhilipsHueTypeField(value));
        }

        @Override
        protected Class<PhilipsHueTypeField.PHILIPS_HUE_TYPE> getEnumClass() {
            return PhilipsHueTypeField.PHILIPS_HUE_TYPE.class;
        }
    };
}
