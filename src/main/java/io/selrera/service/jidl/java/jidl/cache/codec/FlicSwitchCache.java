/*
 * Carries a FlicSwitchField across a Parcel as the ordinal of its SWITCH_MODE value, using
 * EnumFieldCache's writer and EnumCreator's reader. The CREATOR supplies SWITCH_MODE.class for
 * ordinal lookup, builds a new FlicSwitchField and cache around each decoded value, and allocates
 * typed arrays.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.FlicSwitchField;
import io.selrera.settings.java.fields.SelectField;

public class FlicSwitchCache extends EnumFieldCache<FlicSwitchField, FlicSwitchField.SWITCH_MODE> {
    public static final EnumCreator<FlicSwitchField, FlicSwitchField.SWITCH_MODE> CREATOR = new EnumCreator<FlicSwitchField, FlicSwitchField.SWITCH_MODE>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public FlicSwitchCache[] newArray(int size) {
            // Delegates to createArray, so callers receive a FlicSwitchCache array of the
            // requested size.
            return createArray(size);
        }

        protected FlicSwitchCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<FlicSwitchField.SWITCH_MODE>> value) {
            return new FlicSwitchCache(new FlicSwitchField(value));
        }

        @Override
        protected Class<FlicSwitchField.SWITCH_MODE> getEnumClass() {
            return FlicSwitchField.SWITCH_MODE.class;
        }

        public FlicSwitchCache[] createArray(int size) {
            return new FlicSwitchCache[size];
        }
    };

    public FlicSwitchCache(FlicSwitchField field) {
        super(field);
    }
}
