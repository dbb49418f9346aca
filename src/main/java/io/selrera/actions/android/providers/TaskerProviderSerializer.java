/*
 * Converts TaskerProvider.Data to and from JSON and builds TaskerProvider instances for the
 * provider framework. serializeData writes one object per event with the keys "uuid", "device_id"
 * and "trigger_type". deserializeData reads those same three keys back into an ImmutableMap keyed
 * by uuid. The trigger type is stored as text and parsed back with TriggerType.valueOf. The two
 * data methods must therefore agree on key names and on the enum's text form.
 */
package io.selrera.actions.android.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.TaskerProviderSettings;

/**
 * Stores Tasker events as a JSON array of objects. There are no settings, so settings are written
 * as JSON null and read back as a fresh TaskerProviderSettings.
 */
public class TaskerProviderSerializer extends ProviderSerializerAdapter<TaskerProviderSettings, TaskerProvider.Data> {

    @Override
    public Executor.Provider.ProviderType getType() {
        return TaskerProvider.Type.TASKER;
    }

    @Override
    public Executor.Provider<TaskerProviderSettings, TaskerProvider.Data> construct(TaskerProviderSettings settings, TaskerProvider.Data data, boolean disabled) {
        return new TaskerProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(TaskerProviderSettings settings) {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(TaskerProvider.Data data) {
        JsonArray array = new JsonArray();

        // Only the map values are written, because each event carries its own uuid, and that uuid
        // becomes the map key again on reading. The array order follows the map's iteration order.
        for (TaskerProvider.Data.Event2 e : data.events.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", e.uuid);
            o.addProperty("device_id", e.buttonAddress);
            // The text is read back with TriggerType.valueOf, so toString must yield the exact
            // constant name for the round trip to work.
            o.addProperty("trigger_type", e.triggerType.toString());

            array.add(o);
        }
        return array;
    }

    @Override
    public TaskerProviderSettings deserializeSettings(JsonElement element) {
        return new TaskerProviderSettings();
    }

    @Override
    public TaskerProvider.Data deserializeData(JsonElement element) {
        // Guava's ImmutableMap.Builder throws on build() if two array entries share a uuid, so
        // duplicate uuids in stored data make deserialization fail.
        ImmutableMap.Builder<String, TaskerProvider.Data.Event2> events = new ImmutableMap.Builder<>();

        // getAsJsonArray throws if the stored element is not an array, for example a JSON null.
        JsonArray array = element.getAsJsonArray();

        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();

            String uuid = o.get("uuid").getAsString();
            String buttonAddress = o.get("device_id").getAsString();
            // valueOf throws IllegalArgumentException for a name that is not a TriggerType
            // constant, which aborts the whole read rather than skipping the event.
            TaskerProvider.Data.TriggerType startEvent = TaskerProvider.Data.TriggerType.valueOf(o.get("trigger_type").getAsString());

            if (uuid != null && buttonAddress != null && startEvent != null) {
                events.put(uuid, new TaskerProvider.Data.Event2(uuid, buttonAddress, startEvent));
            }
        }

        return new TaskerProvider.Data(events.build(), false);
    }
}
