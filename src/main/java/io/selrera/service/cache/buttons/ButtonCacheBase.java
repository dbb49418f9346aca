/*
 * Supplies the button cache's starting values: the empty data is a new ButtonCodec and the empty
 * state is a ButtonSelector wrapping a Selector.SelectorNone. Subclasses extend CacheSource
 * through this class and get both values from its two overrides.
 */
package io.selrera.service.cache.buttons;

import io.selrera.cache.State;
import io.selrera.cache.CacheSource;
import io.selrera.cache.Mergeable;
import io.selrera.cache.field.Data;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.ObjectValue;
import io.selrera.cache.value.BooleanSelector;

public abstract class ButtonCacheBase extends CacheSource {
    @Override
    protected Mergeable createEmptyData() {
        // Each call builds a new codec, so callers never share one empty data instance.
        return createCodec();
    }

    @Override
    protected State createEmptyState() {
        return createSelector();
    }

    protected final ButtonCodec createCodec() {
        return new ButtonCodec();
    }

    protected final Selector<String, FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> createSelector() {
        // The long return type spells out the key, per-field selector and patch types, so it
        // matches the type ButtonSelector extends.
        return new ButtonSelector(new Selector.SelectorNone());
    }
}
