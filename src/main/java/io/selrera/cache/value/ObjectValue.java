/*
 * Wraps a single object and computes a replace-the-whole-value patch. diff records other's value
 * when the two differ by Objects.equals, and apply swaps that value in, returning a new
 * ObjectValue.
 */
package io.selrera.cache.value;

import io.selrera.cache.Changes;
import io.selrera.cache.Mergeable;

import java.util.Objects;

public class ObjectValue<O> implements Mergeable<ObjectValue<O>, ObjectValue.ObjectValuePatch<O>> {
    public O value;

    public ObjectValue(O value) {
        this.value = value;
    }

    public ObjectValuePatch<O> diff(ObjectValue<O> other) {
        // Objects.equals treats two nulls as equal, so diffing null against null gives an empty
        // patch.
        if (!Objects.equals(value, other.value))
            return new ObjectValuePatch<>(other.value);
        else
            return new ObjectValuePatch<>();
    }

    public ObjectValue<O> apply(ObjectValuePatch<O> patch) {
        return new ObjectValue<>(patch.hasValue ? patch.value : value);
    }

    @Override
    public String toString() {
        return "Data{object=" + value + "}";
    }

    public static class ObjectValuePatch<O> implements Changes {
        /**
         * hasValue tells setting the value to null apart from no change at all, since value alone
         * is null in both cases.
         */
        public final boolean hasValue;
        public final O value;
        public ObjectValuePatch() {
            hasValue = false;
            value = null;
        }

        public ObjectValuePatch(O value) {
            this.hasValue = true;
            this.value = value;
        }

        @Override
        public boolean isEmpty() {
            return !hasValue;
        }

        @Override
        public String toString() {
            return "Patch{update=" + hasValue + ", object=" + value + "}";
        }
    }
}
