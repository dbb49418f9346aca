/*
 * Exposes one task's cached fields, under its uuid, through typed getters. Each getter first
 * checks that its Field key is present and throws a RuntimeException with the message "Cache miss"
 * if not. It then returns the slot of the stored TaskFieldValue that matches the key.
 */
package io.selrera.service.cache.tasks;

import io.selrera.cache.value.ObjectValue;
import io.selrera.core.java.services.Manager;
import io.selrera.service.cache.buttons.ButtonConfig;

public class TaskEntry {
    private final String uuid;
    /**
     * Held as passed in, so the getters read whatever this field Data holds at call time.
     */
    private final io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> data;

    public TaskEntry(String uuid, io.selrera.cache.field.Data<Field, ObjectValue<TaskCacheData.TaskFieldData.TaskFieldValue>, ObjectValue.ObjectValuePatch<TaskCacheData.TaskFieldData.TaskFieldValue>> data) {
        this.uuid = uuid;
        this.data = data;
    }

    /**
     * A task whose data lacks NAME, such as one rebuilt from a patch without a NAME update, throws
     * here rather than returning null.
     */
    public String getName() {
        if (!data.fields.containsKey(Field.NAME)) {
            throw new RuntimeException("Cache miss");
        }
        return data.fields.get(Field.NAME).value.name;
    }

    public Manager.Task.Color getColor() {
        if (!data.fields.containsKey(Field.COLOR)) {
            throw new RuntimeException("Cache miss");
        }
        return data.fields.get(Field.COLOR).value.color;
    }

    public Manager.Task.Icon getIcon() {
        if (!data.fields.containsKey(Field.ICON)) {
            throw new RuntimeException("Cache miss");
        }
        return data.fields.get(Field.ICON).value.icon;
    }

    public String getUuid() {
        return uuid;
    }

    public ButtonConfig getConfig() {
        if (!data.fields.containsKey(Field.CONFIG)) {
            throw new RuntimeException("Cache miss");
        }
        return data.fields.get(Field.CONFIG).value.config;
    }
}
