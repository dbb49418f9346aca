/*
 * Converts egg clock settings to and from JSON and builds the action from them. serializeSettings
 * writes the time field under "type_field" and the count field under "custom_delay_field".
 * deserializeSettings reads the same two keys back into a new settings object. The action carries
 * no data, so data always becomes JSON null when written and null when read.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.EggClockSettings;

public class EggClockActionSerializer extends ActionSerializerAdapter<EggClockSettings, Void> {
    @Override
    public JsonElement serializeSettings(EggClockSettings settings) {
        JsonObject o = new JsonObject();
        o.add("type_field", settings.getEggClockTime().toJson());
        o.add("custom_delay_field", settings.getCountField().toJson());
        return o;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public EggClockSettings deserializeSettings(JsonElement settings) {
        EggClockSettings eggClock = new EggClockSettings();
        // Both keys must hold JSON objects, because getAsJsonObject casts each entry.
        eggClock.getEggClockTime().fromJson(settings.getAsJsonObject().getAsJsonObject("type_field"));
        eggClock.getCountField().fromJson(settings.getAsJsonObject().getAsJsonObject("custom_delay_field"));
        return eggClock;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return EggClockAction.Type.EGG_CLOCK;
    }

    @Override
    public Manager.Entity<EggClockSettings, Void> construct(String nodeId, EggClockSettings settings, Manager.Duration duration, Void data) {
        return new EggClockAction(nodeId, settings, duration, data);
    }

    @Override
    public Void deserializeData(JsonElement jsonData) {
        return null;
    }
}
