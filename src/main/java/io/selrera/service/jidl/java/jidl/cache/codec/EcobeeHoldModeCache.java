/*
 * Moves an EcobeeHoldModeField through a Parcel as one int, the ordinal of its EcobeeHoldMode
 * value, with encoding and decoding inherited from EnumFieldCache. Its CREATOR ties that generic
 * logic to this type: getEnumClass for ordinal lookup, createCache to wrap the value in a new
 * field and cache, and createArray behind newArray.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.EcobeeHoldModeField;
import io.selrera.settings.java.fields.SelectField;

public class EcobeeHoldModeCache extends EnumFieldCache<EcobeeHoldModeField, EcobeeHoldModeField.EcobeeHoldMode> {
    public static final EnumCreator<EcobeeHoldModeField, EcobeeHoldModeField.EcobeeHoldMode> CREATOR = new EnumCreator<EcobeeHoldModeField, EcobeeHoldModeField.EcobeeHoldMode>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public EcobeeHoldModeCache[] newArray(int size) {
            return createArray(size);
        }

        protected EcobeeHoldModeCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeHoldModeField.EcobeeHoldMode>> value) {
            return new EcobeeHoldModeCache(new EcobeeHoldModeField(value));
        }

        @Override
        protected Class<EcobeeHoldModeField.EcobeeHoldMode> getEnumClass() {
            // Ordinals written by writeValue index this class's constants, so every reading side
            // needs the same declaration order.
            return EcobeeHoldModeField.EcobeeHoldMode.class;
        }

        public EcobeeHoldModeCache[] createArray(int size) {
            return new EcobeeHoldModeCache[size];
        }
    };

    public EcobeeHoldModeCache(EcobeeHoldModeField field) {
        super(field);
    }
}
