/*
 * Moves a TelldusTypeField across a Parcel by supplying the field and its TelldusType enum to the
 * common enum-action parcel. CREATOR rebuilds each instance by constructing a new TelldusTypeField
 * from the read select value and wrapping it, and it tells its base which enum to use.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.TelldusTypeField;

public class TelldusTypeParcelable extends EnumActionParcel<TelldusTypeField, TelldusTypeField.TelldusType> {

    public TelldusTypeParcelable(TelldusTypeField f) {
        super(f);
    }

    public final static EnumActionCreator<TelldusTypeField, TelldusTypeField.TelldusType> CREATOR = new EnumActionCreator() {

        @Override
        protected OptionalFieldParceler createField(SelectField.SelectFieldValue value) {
            return createParcelable(value);
        }

        @Override
        public TelldusTypeParcelable[] newArray(int size) {
            // Returns a typed array of the requested size with every slot null.
            return new TelldusTypeParcelable[size];
        }

        protected TelldusTypeParcelable createParcelable(SelectField.SelectFieldValue<Equatable.ScalarValue<TelldusTypeField.TelldusType>> value) {
            return new TelldusTypeParcelable(new TelldusTypeField(value));
        }

        @Override
        protected Class<TelldusTypeField.TelldusType> getEnumClass() {
            return TelldusTypeField.TelldusType.class;
        }
    };
}
