/*
 * Selects or excludes one object value with a single flag. merge and subtract are boolean or and
 * and-not, diff and applyChanges move the flag from one selector to another, and projectAux lets
 * an ObjectValue patch through only while selected.
 */
package io.selrera.cache.value;

import io.selrera.cache.Changes;
import io.selrera.cache.State;
import io.selrera.cache.value.ObjectValue.ObjectValuePatch;

public class BooleanSelector<O> implements State<BooleanSelector<O>, BooleanSelector.BooleanPatch, ObjectValue<O>, ObjectValuePatch<O>> {
    public final boolean selected;

    public BooleanSelector(boolean selected) {
        this.selected = selected;
    }

    public BooleanSelector merge(BooleanSelector other) {
        return new BooleanSelector(selected || other.selected);
    }

    // Keeps the selection only if the other selector does not select it.
    public BooleanSelector subtract(BooleanSelector other) {
        return new BooleanSelector(selected && !other.selected);
    }

    public BooleanPatch diff(BooleanSelector other) {
        // Null means the flags already agree. Otherwise the patch carries the other flag, so
        // applying it to this selector yields other's value.
        return new BooleanPatch(selected == other.selected ? null : other.selected);
    }

    public BooleanSelector applyChanges(BooleanPatch patch) {
        return new BooleanSelector(patch.value == null ? selected : patch.value);
    }

    public ObjectValuePatch<O> projectAux(ObjectValuePatch<O> patch) {
        // An unselected value yields an empty patch, which FieldSelector.projectAux then drops.
        if (selected)
            return patch;
        else
            return new ObjectValuePatch<>();
    }

    @Override
    public boolean isEmpty() {
        return !selected;
    }

    @Override
    public String toString() {
        return "Selector{selected=" + selected + "}";
    }

    public static class BooleanPatch implements Changes {
        /**
         * Null stands for no change; true or false is the new flag.
         */
        public final Boolean value;
        public BooleanPatch(Boolean value) {
            this.value = value;
        }

        @Override
        public boolean isEmpty() {
            return value == null;
        }

        @Override
        public String toString() {
            return "Patch{update=" + value + "}";
        }
    }
}
