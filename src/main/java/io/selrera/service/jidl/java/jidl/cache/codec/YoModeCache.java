/*
 * Carries a YoModeField through a Parcel as the ordinal of its MODE value, with writing and
 * reading inherited from EnumFieldCache. The CREATOR names MODE.class for ordinal lookup, builds a
 * new YoModeField and cache around each decoded value, and returns YoModeCache arrays.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.YoModeField;

public class YoModeCache extends EnumFieldCache<YoModeField, YoModeField.MODE> {
    public static final EnumCreator<YoModeField, YoModeField.MODE> CREATOR = new EnumCreator<YoModeField, YoModeField.MODE>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public YoModeCache[] newArray(int size) {
            return createArray(size);
        }

        protected YoModeCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<YoModeField.MODE>> value) {
            return new YoModeCache(new YoModeField(value));
        }

        @Override
        protected Class<YoModeField.MODE> getEnumClass() {
            // Reader and writer must agree on MODE's declaration order, since only the position is
            // sent.
            return YoModeField.MODE.class;
        }

        public YoModeCache[] createArray(int size) {
            return new YoModeCache[size];
        }
    };

    public YoModeCache(YoModeField field) {
        super(field);
    }

}
