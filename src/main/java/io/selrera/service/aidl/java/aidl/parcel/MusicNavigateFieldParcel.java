/*
 * Links MusicNavigateField, whose selected value wraps a NAVIGATE constant, to the inherited enum
 * parcelling classes. The creator gives NAVIGATE.class and wraps a SelectFieldValue in a new field
 * and parcel. Reading and writing come entirely from the inherited classes.
 */
package io.selrera.service.aidl.java.aidl.parcel;

import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.MusicNavigateField.NAVIGATE;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;

public class MusicNavigateFieldParcel extends EnumActionParcel<MusicNavigateField, NAVIGATE> {

    public static final EnumActionCreator<MusicNavigateField, NAVIGATE> CREATOR = new EnumActionCreator<MusicNavigateField, NAVIGATE>() {
        @Override
        protected Class<NAVIGATE> getEnumClass() {
            return NAVIGATE.class;
        }

        protected MusicNavigateFieldParcel newParcel(SelectFieldValue<ScalarValue<NAVIGATE>> value) {
            // Each call builds a new MusicNavigateField around the value, so parcels never share a
            // field instance.
            return new MusicNavigateFieldParcel(new MusicNavigateField(value));
        }

        @Override
        protected OptionalFieldParceler<MusicNavigateField, ScalarValue<NAVIGATE>> createField(SelectFieldValue<ScalarValue<NAVIGATE>> value) {
            return newParcel(value);
        }

        @Override
        public MusicNavigateFieldParcel[] newArray(int size) {
            return new MusicNavigateFieldParcel[size];
        }
    };

    public MusicNavigateFieldParcel(MusicNavigateField field) {
        super(field);
    }

}
