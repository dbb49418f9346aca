/*
 * Encodes a DimmerActionField for a Parcel as the ordinal of its DimmerActionField.DimmerAction
 * value, with all read and write logic inherited from EnumFieldCache. The CREATOR adds only the
 * type-specific steps: mapping ordinals through DimmerAction's constants, wrapping a decoded value
 * in a new DimmerActionField, and sizing arrays.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.DimmerActionField;
import io.selrera.settings.java.fields.SelectField;

public class DimmerActionCache extends EnumFieldCache<DimmerActionField, DimmerActionField.DimmerAction> {
    public static final EnumCreator<DimmerActionField, DimmerActionField.DimmerAction> CREATOR = new EnumCreator<DimmerActionField, DimmerActionField.DimmerAction>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public DimmerActionCache[] newArray(int size) {
            return createArray(size);
        }

        protected DimmerActionCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<DimmerActionField.DimmerAction>> value) {
            return new DimmerActionCache(new DimmerActionField(value));
        }

        @Override
        protected Class<DimmerActionField.DimmerAction> getEnumClass() {
            // If the sender wrote ordinal 1, readEnumValue picks
            // DimmerAction.class.getEnumConstants()[1], the second declared constant.
            return DimmerActionField.DimmerAction.class;
        }

        public DimmerActionCache[] createArray(int size) {
            return new DimmerActionCache[size];
        }
    };

    public DimmerActionCache(DimmerActionField field) {
        super(field);
    }
}
