/*
 * Converts dead-man's-grip settings to and from JSON and builds DeadMansGripAction instances.
 * Output always carries a meta object with version 1. Input with no meta is read as version 0.
 * Those older records have no snooze field, so a default of 100 is put in before the settings are
 * read. The data side is Void and becomes JSON null.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TimeSnoozeAction;
import io.selrera.settings.java.fields.MultiIntegerField;

public class DeadMansGripActionSerializer extends ActionSerializerAdapter<TimeSnoozeAction, Void> {

    @Override
    public JsonElement serializeSettings(TimeSnoozeAction service) {
        JsonObject r = new JsonObject();
        {
            // The version marker lets deserializeSettings tell newer records apart from ones
            // written before the snooze field existed.
            JsonObject root = new JsonObject();
            root.addProperty("version", 1);
            r.add("meta", root);
        }
        r.add("task_field", service.getTimeValue().toJson());
        r.add("custom_delay_field", service.getCountField().toJson());
        r.add("integer_input_field", service.getSnoozeValue().toJson());

        return r;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public TimeSnoozeAction deserializeSettings(JsonElement json) {
        TimeSnoozeAction r = new TimeSnoozeAction();

        // Missing meta means an old record, so version stays 0.
        int version = 0;
        if (json.getAsJsonObject().has("meta")) {
            version = json.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
        }

        // For old records a MultiIntegerField holding 100 is written into the incoming JSON object
        // itself, which changes the caller's element, and the snooze value is then read from it.
        // Any existing integer_input_field is overwritten.
        if (version == 0) {
            MultiIntegerField multiIntegerField = new MultiIntegerField();
            multiIntegerField.getValue().value = new Equatable.ValueBox<>(100);
            json.getAsJsonObject().add("integer_input_field", multiIntegerField.toJson());
            r.getSnoozeValue().fromJson(json.getAsJsonObject().getAsJsonObject("integer_input_field"));
        } else {
            r.getSnoozeValue().fromJson(json.getAsJsonObject().getAsJsonObject("integer_input_field"));
        }

        // The time value read here is later used by the executer as the key for finding the button
        // entry to disconnect.
        r.getTimeValue().fromJson(json.getAsJsonObject().get("task_field"));
        r.getCountField().fromJson(json.getAsJsonObject().getAsJsonObject("custom_delay_field"));
        return r;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return DeadMansGripAction.Type.DEAD_MANS_GRIP;
    }

    @Override
    public Manager.Entity<TimeSnoozeAction, Void> construct(String uuid, TimeSnoozeAction service, Manager.Duration duration, Void data) {
        return new DeadMansGripAction(uuid, service, duration, data);
    }

	@Override
	public Void deserializeData(JsonElement json) {
		return null;
	}

}
