/*
 * Parcel codec for an EcobeeFanModeField whose value is a FanMode constant, sent as the constant's
 * ordinal via EnumFieldCache and decoded by EnumCreator. The CREATOR adds only type bindings:
 * FanMode.class for turning an ordinal into a constant, a factory wrapping a SelectFieldValue in a
 * new field and cache, and typed arrays.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.EcobeeFanModeField;
import io.selrera.settings.java.fields.SelectField;

public class EcobeeFanModeCache extends EnumFieldCache<EcobeeFanModeField, EcobeeFanModeField.FanMode> {
    public static final EnumCreator<EcobeeFanModeField, EcobeeFanModeField.FanMode> CREATOR = new EnumCreator<EcobeeFanModeField, EcobeeFanModeField.FanMode>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public EcobeeFanModeCache[] newArray(int size) {
            return createArray(size);
        }

        protected EcobeeFanModeCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeFanModeField.FanMode>> value) {
            // A new EcobeeFanModeField is created for each decoded value, so caches built here do
            // not share a field instance.
            return new EcobeeFanModeCache(new EcobeeFanModeField(value));
        }

        @Override
        protected Class<EcobeeFanModeField.FanMode> getEnumClass() {
            return EcobeeFanModeField.FanMode.class;
        }

        public EcobeeFanModeCache[] createArray(int size) {
            return new EcobeeFanModeCache[size];
        }
    };

    public EcobeeFanModeCache(EcobeeFanModeField field) {
        super(field);
    }
}
