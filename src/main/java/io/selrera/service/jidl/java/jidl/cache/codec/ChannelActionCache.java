/*
 * Parcel codec for a ChannelActionField whose value is a ChannelActionField.Action constant.
 * EnumFieldCache writes the constant's ordinal and EnumCreator reads it back. This class only
 * fixes the types: getEnumClass names the enum whose constants the ordinal indexes, createCache
 * builds the field and cache, and newArray returns a ChannelActionCache array.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.ChannelActionField;
import io.selrera.settings.java.fields.SelectField;

public class ChannelActionCache extends EnumFieldCache<ChannelActionField, ChannelActionField.Action> {
    public static final EnumCreator<ChannelActionField, ChannelActionField.Action> CREATOR = new EnumCreator<ChannelActionField, ChannelActionField.Action>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public ChannelActionCache[] newArray(int size) {
            return createArray(size);
        }

        protected ChannelActionCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<ChannelActionField.Action>> value) {
            return new ChannelActionCache(new ChannelActionField(value));
        }

        @Override
        protected Class<ChannelActionField.Action> getEnumClass() {
            // An ordinal read from the parcel indexes Action's constants, so sender and receiver
            // must declare them in the same order.
            return ChannelActionField.Action.class;
        }

        public ChannelActionCache[] createArray(int size) {
            return new ChannelActionCache[size];
        }
    };

    public ChannelActionCache(ChannelActionField field) {
        super(field);
    }

}
