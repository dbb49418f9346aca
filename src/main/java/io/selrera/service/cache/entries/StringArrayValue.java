/*
 * An ObjectValue of String arrays whose protected constructor starts it at null, together with a
 * patch type that can be built empty or from an array.
 */
package io.selrera.service.cache.entries;

import io.selrera.cache.value.ObjectValue;

public class StringArrayValue extends ObjectValue<String[]> {
    protected StringArrayValue() {
        super(null);
    }

    public static class StringArrayWrapper extends ObjectValue.ObjectValuePatch<String[]> {
        public StringArrayWrapper() {
            super();
        }

        public StringArrayWrapper(String[] data) {
            super(data);
        }
    }
}
