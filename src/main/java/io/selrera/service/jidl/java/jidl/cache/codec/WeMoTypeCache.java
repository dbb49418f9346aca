/*
 * Encodes a WeMoTypeField's WEMO_TYPE value for a Parcel as its ordinal, inheriting from
 * EnumFieldCache both the int write and the constant lookup on read. The CREATOR supplies
 * WEMO_TYPE.class, wraps each decoded value in a new WeMoTypeField and cache, and allocates
 * WeMoTypeCache arrays.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.WeMoTypeField;

public class WeMoTypeCache extends EnumFieldCache<WeMoTypeField, WeMoTypeField.WEMO_TYPE> {
    public static final EnumCreator<WeMoTypeField, WeMoTypeField.WEMO_TYPE> CREATOR = new EnumCreator<WeMoTypeField, WeMoTypeField.WEMO_TYPE>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public WeMoTypeCache[] newArray(int size) {
            return createArray(size);
        }

        protected WeMoTypeCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<WeMoTypeField.WEMO_TYPE>> value) {
            return new WeMoTypeCache(new WeMoTypeField(value));
        }

        @Override
        protected Class<WeMoTypeField.WEMO_TYPE> getEnumClass() {
            // If the sender wrote 0, readEnumValue returns the first declared WEMO_TYPE constant.
            return WeMoTypeField.WEMO_TYPE.class;
        }

        public WeMoTypeCache[] createArray(int size) {
            return new WeMoTypeCache[size];
        }
    };

    public WeMoTypeCache(WeMoTypeField field) {
        super(field);
    }
}
