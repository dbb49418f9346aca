/*
 * Binds the generic synced cache to task data. Every empty data value is a fresh TaskCacheData,
 * and every empty state is a TaskSelector built on Selector.SelectorNone, so the set is keyed by
 * String and each item maps Field to an ObjectValue holding a TaskFieldValue. TaskCacheBuilder and
 * TaskCacheItem carry the same nested generic types for subscribers and callbacks. The listener
 * methods at the end route the screens' calls onto update and unsubscribe. Both factories are
 * final, so a subclass cannot change which data or state type is created.
 */
package io.selrera.service.cache.tasks;

import io.selrera.cache.Mergeable;
import io.selrera.cache.State;
import io.selrera.cache.SyncedCache;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;

public abstract class AbstractTaskCache extends SyncedCache {
    /**
     * Delegates to the final createData, so each call returns a new TaskCacheData and no empty
     * instance is shared between calls.
     */
    @Override
    protected Mergeable createEmptyData() {
        return createData();
    }

    /**
     * Delegates to createSelector, so the State handed back is a new TaskSelector on each call.
     */
    @Override
    protected State createEmptyState() {
        return createSelector();
    }

    /**
     * Final, so a subclass cannot swap in another data class. TaskCacheProvider.createData builds
     * the same type the same way.
     */
    protected final TaskCacheData createData() {
        return new TaskCacheData();
    }

    /**
     * The return type spells out the nesting: a set selector keyed by String whose items are
     * FieldSelectors keyed by Field, each field carrying a BooleanSelector over TaskFieldValue. It
     * uses the SelectorNone form, the one of TaskSelector's two constructors that takes no
     * per-field selector.
     */
    protected final Selector<String, FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> createSelector() {
        return new TaskSelector(new Selector.SelectorNone());
    }

    /**
     * Subscriber fixed to the task selector and its patch type on one side and to the task set's
     * data and patch on the other. The constructor only forwards the selector and the callback to
     * the base Subscriber.
     */
    public static class TaskCacheBuilder extends SyncedCache.Subscriber<Selector<String, FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>>, Selector.SelectorPatch<String, FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>>, io.selrera.cache.set.Data<String, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>>, io.selrera.cache.set.Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>>> {
        public TaskCacheBuilder(Selector<String, FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> selector, UpdateCallback<io.selrera.cache.set.Data<String, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>>, io.selrera.cache.set.Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>>> callback) {
            super(selector, callback);
        }
    }

    /**
     * UpdateCallback typed on the task set's data and patch.
     */
    public interface TaskCacheItem extends UpdateCallback {
        // Callers write either form; each hands on to the other, so an implementation overrides one.
        @Override
        default void onUpdate(Mergeable data, io.selrera.cache.Changes changes) {
            // The casts are unchecked against the generics but checked against the raw classes. A
            // Mergeable that is not a set Data, or Changes that are not a set Patch, throws
            // ClassCastException here.
            onUpdate((io.selrera.cache.set.Data) data, (io.selrera.cache.set.Data.Patch) changes);
        }

        default void onUpdate(
                io.selrera.cache.set.Data<String, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> data,
                io.selrera.cache.set.Data.Patch<String, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> patch) {
            // These upcasts always succeed. If neither form is overridden, this call and the one
            // above call each other until the stack overflows.
            onUpdate((Mergeable) data, (io.selrera.cache.Changes) patch);
        }
    }

    // The forms the screens call: adding a listener or subscribing is update, removing one is
    // unsubscribe.
    public void addListener(Subscriber subscriber, boolean forceUpdate) {
        // Same call as subscribe. forceUpdate is passed through unchanged, so its effect is
        // whatever update does with it.
        update(subscriber, forceUpdate);
    }

    public void subscribe(Subscriber subscriber, boolean forceUpdate) {
        update(subscriber, forceUpdate);
    }

    public void removeListener(Subscriber subscriber) {
        unsubscribe(subscriber);
    }
}
