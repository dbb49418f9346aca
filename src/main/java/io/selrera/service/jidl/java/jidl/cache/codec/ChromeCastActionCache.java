/*
 * Lets a ChromeCastActionField travel through a Parcel as a single int, the ordinal of its
 * ChromeCastActionField.Action value, with EnumFieldCache handling both directions. The anonymous
 * CREATOR plugs in the enum class, a factory that wraps a SelectFieldValue in a new field and
 * cache, and array allocation.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.ChromeCastActionField;
import io.selrera.settings.java.fields.SelectField;

public class ChromeCastActionCache extends EnumFieldCache<ChromeCastActionField, ChromeCastActionField.Action> {
    public static final EnumCreator<ChromeCastActionField, ChromeCastActionField.Action> CREATOR = new EnumCreator<ChromeCastActionField, ChromeCastActionField.Action>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public ChromeCastActionCache[] newArray(int size) {
            // Delegates to createArray, so the array's elements have the concrete
            // ChromeCastActionCache type.
            return createArray(size);
        }

        protected ChromeCastActionCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<ChromeCastActionField.Action>> value) {
            return new ChromeCastActionCache(new ChromeCastActionField(value));
        }

        @Override
        protected Class<ChromeCastActionField.Action> getEnumClass() {
            return ChromeCastActionField.Action.class;
        }

        public ChromeCastActionCache[] createArray(int size) {
            return new ChromeCastActionCache[size];
        }
    };

    public ChromeCastActionCache(ChromeCastActionField field) {
        super(field);
    }

}
