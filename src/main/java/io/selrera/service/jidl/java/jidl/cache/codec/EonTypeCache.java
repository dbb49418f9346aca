/*
 * Encodes an EonTypeField's EON_TYPE value for a Parcel as its ordinal, with EnumFieldCache doing
 * the writing and EnumCreator the reading. The CREATOR supplies EON_TYPE.class for mapping
 * ordinals back, a factory that builds a new field and cache, and EonTypeCache arrays.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.EonTypeField;
import io.selrera.settings.java.fields.SelectField;

public class EonTypeCache extends EnumFieldCache<EonTypeField, EonTypeField.EON_TYPE> {
    public static final EnumCreator<EonTypeField, EonTypeField.EON_TYPE> CREATOR = new EnumCreator<EonTypeField, EonTypeField.EON_TYPE>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public EonTypeCache[] newArray(int size) {
            return createArray(size);
        }

        protected EonTypeCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<EonTypeField.EON_TYPE>> value) {
            return new EonTypeCache(new EonTypeField(value));
        }

        @Override
        protected Class<EonTypeField.EON_TYPE> getEnumClass() {
            // Because values are sent as ordinals, inserting an EON_TYPE constant ahead of others
            // shifts the number of every later constant.
            return EonTypeField.EON_TYPE.class;
        }

        public EonTypeCache[] createArray(int size) {
            return new EonTypeCache[size];
        }
    };

    public EonTypeCache(EonTypeField field) {
        super(field);
    }
}
