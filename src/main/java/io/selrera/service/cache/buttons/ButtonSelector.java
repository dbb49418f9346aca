/*
 * Defines the selector types for the button cache, which choose at two levels: which button keys,
 * through the set-level Selector, and which fields of a button, through a FieldSelector that holds
 * one BooleanSelector per Field. The outer ButtonSelector takes one of three set-level forms:
 * SelectorAll, SelectorNone or SelectorSet. The nested classes give concrete types for building
 * them. ButtonCacheBase uses the SelectorNone form as the empty state.
 */
package io.selrera.service.cache.buttons;

import io.selrera.cache.field.Data;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.cache.value.BooleanSelector;

import java.util.Map;

public class ButtonSelector
        extends Selector<String, FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> {
    /**
     * Wraps a single field selector as a Selector.SelectorAll, unlike FieldsMapSelector, which
     * holds a separate field selector for each button key.
     */
    public static class FieldsSelector
            extends Selector.SelectorAll<FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> {
        public FieldsSelector(FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>> fieldSelector) {
            super(fieldSelector);
        }
    }
    public static class ButtonFieldSelector extends FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>> {
        /**
         * A per-field flag: the boolean passed in is the selected setting for that one field.
         */
        public static class FlagField extends BooleanSelector<ButtonCodec.ButtonFields.FieldData> {
            public FlagField(boolean selected) {
                super(selected);
            }
        }

        /**
         * Maps each Field to its flag; for example, a map of NAME to new FlagField(true) builds a
         * selector that marks the NAME field as selected.
         */
        public ButtonFieldSelector(Map<Field, ? extends BooleanSelector<ButtonCodec.ButtonFields.FieldData>> fields) {
            super(fields);
        }
    }

    public static class FieldsMapSelector extends Selector.SelectorSet<String, FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> {
        /**
         * The keys are the button id strings the set cache uses, so new ButtonSelector(new
         * FieldsMapSelector(map of an id to a ButtonFieldSelector)) pairs a per-button map with
         * per-field flags.
         */
        public FieldsMapSelector(Map<String, ? extends FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> fields) {
            super(fields);
        }
    }

    /**
     * The three overloads accept only the three set-level forms, so every ButtonSelector is built
     * from exactly one of them.
     */
    public ButtonSelector(Selector.SelectorAll<FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> vSelector) {
        super(vSelector);
    }

    public ButtonSelector(Selector.SelectorNone vSelector) {
        super(vSelector);
    }

    public ButtonSelector(Selector.SelectorSet<String, FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> vSelector) {
        super(vSelector);
    }
}
