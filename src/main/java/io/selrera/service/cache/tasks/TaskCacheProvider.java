/*
 * Supplies the source side of the task cache with the same empty values AbstractTaskCache creates:
 * a new TaskCacheData for data and a TaskSelector built on SelectorNone for state. Both factories
 * are final, so a subclass adds its other behaviour without changing these types.
 */
package io.selrera.service.cache.tasks;

import io.selrera.cache.CacheSource;
import io.selrera.cache.Mergeable;
import io.selrera.cache.State;
import io.selrera.cache.field.FieldSelector;
import io.selrera.cache.set.Selector;
import io.selrera.cache.value.BooleanSelector;
import io.selrera.cache.value.ObjectValue;

public abstract class TaskCacheProvider extends CacheSource {
    @Override
    protected Mergeable createEmptyData() {
        return createData();
    }

    @Override
    protected State createEmptyState() {
        return createSelector();
    }

    /**
     * Returns the same type AbstractTaskCache.createData does, and makes a new instance on each
     * call.
     */
    protected final TaskCacheData createData() {
        return new TaskCacheData();
    }

    protected final Selector<String, FieldSelector<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, FieldSelector.FieldSelectorPatch<Field, BooleanSelector<TaskCacheData.TaskFieldData.TaskFieldValue>, BooleanSelector.BooleanPatch, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> createSelector() {
        // Same SelectorNone form as AbstractTaskCache.createSelector.
        return new TaskSelector(new Selector.SelectorNone());
    }
}
