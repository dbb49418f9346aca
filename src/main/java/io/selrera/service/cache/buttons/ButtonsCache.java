/*
 * Sets up a synced cache of buttons: the data side is a ButtonCodec store, and the state side is a
 * selector keyed by button strings in which each entry selects per-Field values of
 * ButtonCodec.ButtonFields.FieldData. SyncedCache obtains its starting objects from
 * createEmptyData and createEmptyState, and these delegate to createButtonStore and
 * createSelector. Provider binds such a selector to an UpdateCallback whose data is the set of
 * per-button field data and whose changes are the matching set patch. Spec lets a callback be
 * written against either the raw Mergeable and Changes signature or the typed set-level one.
 */
package io.selrera.service.cache.buttons;

import io.selrera.cache.SyncedCache;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;

public abstract class ButtonsCache extends SyncedCache {
    @Override
    protected io.selrera.cache.Mergeable createEmptyData() {
        // The store is always a new ButtonCodec, because createButtonStore is final and subclasses
        // cannot replace it.
        return createButtonStore();
    }

    @Override
    protected io.selrera.cache.State createEmptyState() {
        // Unlike the store, the starting state can be changed by a subclass that overrides
        // createSelector.
        return createSelector();
    }

    protected final ButtonCodec createButtonStore() {
        return new ButtonCodec();
    }

    /**
     * The type reads from the outside in: a Selector keyed by String whose element is a
     * FieldSelector over Field, in which a BooleanSelector picks each field and an ObjectValue
     * holds its FieldData, followed by the patch and data types for the field level.
     */
    protected Selector<String, FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> createSelector() {
        // The ButtonSelector is built around Selector.SelectorNone as its initial selection.
        return new ButtonSelector(new Selector.SelectorNone());
    }

    /**
     * Adds nothing to SyncedCache.Subscriber; it fixes the generic arguments to the button
     * selector, its patch, the set-level data and that data's patch, so callers can name a single
     * type.
     */
    public static class Provider extends SyncedCache.Subscriber<Selector<String, FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>>, Selector.SelectorPatch<String, FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>>, io.selrera.cache.set.Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>>, io.selrera.cache.set.Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>>> {
        public Provider(Selector<String, FieldSelector<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<ButtonCodec.ButtonFields.FieldData>, BooleanSelector.BooleanPatch, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> selector, UpdateCallback<io.selrera.cache.set.Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>>, io.selrera.cache.set.Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>>> callback) {
            super(selector, callback);
        }
    }

    /**
     * UpdateCallback for the button set, in the raw or the set-level typed form.
     */
    public static interface Spec extends SyncedCache.UpdateCallback {
        // Callers write either form; each hands on to the other, so an implementation overrides one.
        @Override
        default void onUpdate(io.selrera.cache.Mergeable data, io.selrera.cache.Changes changes) {
            // The raw arguments are cast unchecked to the set-level types, so a Mergeable or
            // Changes of another class throws ClassCastException here.
            onUpdate((io.selrera.cache.set.Data) data, (io.selrera.cache.set.Data.Patch) changes);
        }

        default void onUpdate(
                io.selrera.cache.set.Data<String, io.selrera.cache.field.Data<Field, ObjectValue<ButtonCodec.ButtonFields.FieldData>, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> data,
                io.selrera.cache.set.Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<ButtonCodec.ButtonFields.FieldData>>> patch) {
            // Casting back up to Mergeable and Changes makes overload resolution pick the raw
            // method instead of this one.
            onUpdate((io.selrera.cache.Mergeable) data, (io.selrera.cache.Changes) patch);
        }
    }
}
