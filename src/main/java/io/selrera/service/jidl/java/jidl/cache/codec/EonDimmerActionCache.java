/*
 * Parcel codec for an EonDimmerActionField holding an EON_DIMMER_ACTION constant, which travels as
 * its ordinal through EnumFieldCache. The CREATOR binds the generic reader to
 * EON_DIMMER_ACTION.class, wraps each decoded value in a new EonDimmerActionField inside a new
 * cache, and returns typed arrays from newArray.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.EonDimmerActionField;
import io.selrera.settings.java.fields.SelectField;

public class EonDimmerActionCache extends EnumFieldCache<EonDimmerActionField, EonDimmerActionField.EON_DIMMER_ACTION> {
    public static final EnumCreator<EonDimmerActionField, EonDimmerActionField.EON_DIMMER_ACTION> CREATOR = new EnumCreator<EonDimmerActionField, EonDimmerActionField.EON_DIMMER_ACTION>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            // The raw SelectFieldValue is passed to createCache's typed parameter, so the value is
            // expected to hold an EON_DIMMER_ACTION ScalarValue.
            return createCache(value);
        }

        @Override
        public EonDimmerActionCache[] newArray(int size) {
            return createArray(size);
        }

        protected EonDimmerActionCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<EonDimmerActionField.EON_DIMMER_ACTION>> value) {
            return new EonDimmerActionCache(new EonDimmerActionField(value));
        }

        @Override
        protected Class<EonDimmerActionField.EON_DIMMER_ACTION> getEnumClass() {
            return EonDimmerActionField.EON_DIMMER_ACTION.class;
        }

        public EonDimmerActionCache[] createArray(int size) {
            return new EonDimmerActionCache[size];
        }
    };

    public EonDimmerActionCache(EonDimmerActionField field) {
        super(field);
    }

}
