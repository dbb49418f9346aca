/*
 * Supplies shared behaviour for schemas built from child bindables. Validity, equality and hashing
 * are all derived from the array returned by getChildren, and the schema requires no permissions.
 */
package io.selrera.core.java;

import io.selrera.core.Schema;
import io.selrera.core.events.Bindable;

import java.util.Arrays;

public abstract class CompositeCondition implements Schema {
    @Override
    public boolean isValid() {
        // Stops at the first invalid child; an empty child array counts as valid.
        for (Bindable b : getChildren()) {
            if (!b.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Schema that = (Schema)o;
        // Both objects must have the same concrete class, and their children arrays must match
        // element by element, in order.
        return Arrays.equals(getChildren(), that.getChildren());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getChildren());
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }
}
