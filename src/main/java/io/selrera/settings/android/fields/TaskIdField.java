/*
 * Holds a task id string in an observable value, reports it valid only when the id is set, and
 * writes and reads it as versioned JSON. fromJson changes the held TaskIdValue in place, notifies
 * observers, and returns any thrown exception in a list instead of throwing it.
 */
package io.selrera.settings.android.fields;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.observable.ObservableValue;

import java.util.ArrayList;
import java.util.List;

public class TaskIdField extends ObservableValue<TaskIdField, TaskIdField.TaskIdValue> {

    public static class TaskIdValue implements Equatable<TaskIdValue> {
        public String taskId;

        public TaskIdValue() {
            taskId = null;
        }

        public TaskIdValue(String taskId) {
            this.taskId = taskId;
        }
    }

    public TaskIdField() {
        super(new TaskIdValue());
    }

    public TaskIdField(TaskIdValue value) {
        super(value);
    }

    @Override
    public boolean isValid() {
        return getValue().taskId != null;
    }

    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("version", 1);
        json.add("meta", meta);
        JsonObject field = new JsonObject();
        field.addProperty("task_id", getValue().taskId);
        json.add("field", field);
        return json;
    }

    /**
     * An empty list means either success or an unsupported version; for a version other than 1,
     * the value is left unchanged and observers are not notified.
     */
    public List<Exception> fromJson(JsonElement jsonElement) {
        List<Exception> errors = new ArrayList<>();
        try {
            if (jsonElement.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt() == 1) {
                JsonObject obj = jsonElement.getAsJsonObject().getAsJsonObject("field");
                TaskIdValue value = getValue();
                value.taskId = obj.get("task_id").isJsonNull() ? null : obj.get("task_id").getAsString();
                // Runs only after the new id is stored, so observers see the decoded value; a
                // failing read skips it.
                notifyUpdated();
            }
        } catch (Exception e) {
            errors.add(e);
        }
        return errors;
    }
}
