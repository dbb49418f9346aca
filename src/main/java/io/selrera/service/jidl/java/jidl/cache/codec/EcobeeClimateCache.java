/*
 * Encodes an EcobeeClimateField's Climate value for a Parcel as its ordinal, reusing
 * EnumFieldCache for writing and EnumCreator for reading. The CREATOR supplies Climate.class for
 * ordinal lookup, builds a new field and cache from a decoded SelectFieldValue, and allocates
 * EcobeeClimateCache arrays.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.EcobeeClimateField;
import io.selrera.settings.java.fields.SelectField;

public class EcobeeClimateCache extends EnumFieldCache<EcobeeClimateField, EcobeeClimateField.Climate> {
    public static final EnumCreator<EcobeeClimateField, EcobeeClimateField.Climate> CREATOR = new EnumCreator<EcobeeClimateField, EcobeeClimateField.Climate>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public EcobeeClimateCache[] newArray(int size) {
            return createArray(size);
        }

        protected EcobeeClimateCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeClimateField.Climate>> value) {
            return new EcobeeClimateCache(new EcobeeClimateField(value));
        }

        @Override
        protected Class getEnumClass() {
            // getEnumConstants on this class gives the array that readEnumValue indexes; for
            // example, an ordinal of 3 selects the fourth declared Climate.
            return EcobeeClimateField.Climate.class;
        }

        public EcobeeClimateCache[] createArray(int size) {
            return new EcobeeClimateCache[size];
        }
    };

    public EcobeeClimateCache(EcobeeClimateField field) {
        super(field);
    }
}
