/*
 * Parcel codec for a WebOSActionField whose value is an Action constant, sent as an ordinal by
 * EnumFieldCache and read back by EnumCreator. The CREATOR provides Action.class for the lookup, a
 * factory that wraps a decoded SelectFieldValue in a new field and cache, and typed arrays.
 */
package io.selrera.service.jidl.java.jidl.cache.codec;

import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.WebOSActionField;

public class WebOSActionCache extends EnumFieldCache<WebOSActionField, WebOSActionField.Action> {

    public static final EnumCreator<WebOSActionField, WebOSActionField.Action> CREATOR = new EnumCreator<WebOSActionField, WebOSActionField.Action>() {
        @Override
        protected NullableValueFieldCodec wrapData(SelectField.SelectFieldValue value) {
            return createCache(value);
        }

        @Override
        public WebOSActionCache[] newArray(int size) {
            return createArray(size);
        }

        @Override
        protected Class<WebOSActionField.Action> getEnumClass() {
            return WebOSActionField.Action.class;
        }

        protected WebOSActionCache createCache(SelectField.SelectFieldValue<Equatable.ScalarValue<WebOSActionField.Action>> value) {
            // Each call builds a separate WebOSActionField from the value and passes it to the
            // cache.
            return new WebOSActionCache(new WebOSActionField(value));
        }

        public WebOSActionCache[] createArray(int size) {
            return new WebOSActionCache[size];
        }
    };

    public WebOSActionCache(WebOSActionField field) {
        super(field);
    }
}
