/*
 * Looks up tasks by uuid in a task set's Data and wraps each item in a TaskEntry.
 */
package io.selrera.service.cache.tasks;

import io.selrera.cache.value.ObjectValue;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TaskIndex {
    private final io.selrera.cache.set.Data<String, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> dataByUuid;

    public TaskIndex(io.selrera.cache.set.Data<String, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>, io.selrera.cache.field.Data.Patch<Field, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> dataByUuid) {
        this.dataByUuid = dataByUuid;
    }

    /**
     * Builds a new list on each call, in the items map's iteration order, so changing the list
     * does not change the set. An empty set gives an empty list. Each entry holds the same field
     * Data object the set holds.
     */
    public List<TaskEntry> listTasks() {
        List<TaskEntry> entries = new LinkedList<>();
        for (Map.Entry<String, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>>> e : dataByUuid.items.entrySet()) {
            entries.add(new TaskEntry(e.getKey(), e.getValue()));
        }
        return entries;
    }

    /**
     * Returns null for an unknown uuid rather than throwing, unlike TaskEntry's getters, so
     * callers must check the result.
     */
    public TaskEntry findTask(String uuid) {
        if (dataByUuid.items.containsKey(uuid)) {
            return new TaskEntry(uuid, dataByUuid.items.get(uuid));
        } else {
            return null;
        }
    }
}
