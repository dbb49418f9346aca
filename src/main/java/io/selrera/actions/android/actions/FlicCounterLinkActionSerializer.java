/*
 * Serializer for FLIC_COUNTER_LINK actions whose settings hold nothing to persist. Settings are
 * written as an empty JSON object and read back as a fresh requirement, data is JSON null, and
 * construct builds the matching FlicCounterLinkAction.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FlicCounterInstalledRequirement;

public class FlicCounterLinkActionSerializer extends ActionSerializerAdapter<FlicCounterInstalledRequirement, Void> {

    @Override
    public JsonElement serializeSettings(FlicCounterInstalledRequirement requirement) {
        return new JsonObject();
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public FlicCounterInstalledRequirement deserializeSettings(JsonElement jsonElement) {
        // The input is ignored, so any JSON, including null or a non-object, gives a new
        // requirement.
        return new FlicCounterInstalledRequirement();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FlicCounterLinkAction.Type.FLIC_COUNTER_LINK;
    }

    @Override
    public Manager.Entity<FlicCounterInstalledRequirement, Void> construct(String id, FlicCounterInstalledRequirement settings, Manager.Duration duration, Void data) {
        return new FlicCounterLinkAction(id, settings, duration, data);
    }

    /**
     * Returns null for any input, matching the Void data type.
     */
    @Override
    public Void deserializeData(JsonElement jsonElement) {
        return null;
    }
}
