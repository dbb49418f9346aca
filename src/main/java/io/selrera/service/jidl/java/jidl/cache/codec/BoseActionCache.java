/*
 * Carries a BoseActionField across a Parcel, writing its selected BOSE_ACTION constant as an
 * ordinal through EnumFieldCache.writeValue. The CREATOR fills in what the generic reader lacks:
 * the enum class that maps an ordinal back to a constant, typed arrays, and building a cache
 * around a new field.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.BoseActionField;
import io.selrera.settings.java.fields.SelectField;

public class BoseActionCache extends EnumFieldCache<BoseActionField, BoseActionField.BOSE_ACTION> {
    public static final EnumCreator<BoseActionField, BoseActionField.BOSE_ACTION> CREATOR = new EnumCreator<BoseActionField, BoseActionField.BOSE_ACTION>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public BoseActionCache[] newArray(int size) {
            return createArray(size);
        }

        // Builds a new BoseActionField around the received value and passes it to the cache
        // constructor.
        protected BoseActionCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<BoseActionField.BOSE_ACTION>> value) {
            return new BoseActionCache(new BoseActionField(value));
        }

        @Override
        protected Class<BoseActionField.BOSE_ACTION> getEnumClass() {
            return BoseActionField.BOSE_ACTION.class;
        }

        public BoseActionCache[] createArray(int size) {
            return new BoseActionCache[size];
        }
    };

    public BoseActionCache(BoseActionField field) {
        super(field);
    }

}
