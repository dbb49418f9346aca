/*
 * Encodes a YoTypeField's TYPE value for a Parcel as its ordinal via EnumFieldCache and decodes it
 * through EnumCreator. The CREATOR supplies TYPE.class, wraps each decoded value in a new
 * YoTypeField and YoTypeCache, and allocates arrays of that type.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.YoTypeField;

public class YoTypeCache extends EnumFieldCache<YoTypeField, YoTypeField.TYPE> {
    public static final EnumCreator<YoTypeField, YoTypeField.TYPE> CREATOR = new EnumCreator<YoTypeField, YoTypeField.TYPE>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public YoTypeCache[] newArray(int size) {
            return createArray(size);
        }

        protected YoTypeCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<YoTypeField.TYPE>> value) {
            return new YoTypeCache(new YoTypeField(value));
        }

        @Override
        protected Class<YoTypeField.TYPE> getEnumClass() {
            // An ordinal of 2 read from the parcel maps to TYPE.class.getEnumConstants()[2], the
            // third declared constant.
            return YoTypeField.TYPE.class;
        }

        public YoTypeCache[] createArray(int size) {
            return new YoTypeCache[size];
        }
    };

    public YoTypeCache(YoTypeField field) {
        super(field);
    }

}
