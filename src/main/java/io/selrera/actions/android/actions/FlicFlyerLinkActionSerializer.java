/*
 * Serializer for FLIC_FLYER_LINK actions whose settings hold nothing to persist. Settings are
 * written as an empty JSON object and read back as a fresh requirement, data is JSON null, and
 * construct builds the matching FlicFlyerLinkAction.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FlicFlyerInstalledRequirement;

public class FlicFlyerLinkActionSerializer extends ActionSerializerAdapter<FlicFlyerInstalledRequirement, Void> {

    @Override
    public JsonElement serializeSettings(FlicFlyerInstalledRequirement requirement) {
        return new JsonObject();
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public FlicFlyerInstalledRequirement deserializeSettings(JsonElement jsonElement) {
        // The input is ignored, so any JSON, including null or a non-object, yields a new
        // requirement.
        return new FlicFlyerInstalledRequirement();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FlicFlyerLinkAction.Type.FLIC_FLYER_LINK;
    }

    @Override
    public Manager.Entity<FlicFlyerInstalledRequirement, Void> construct(String id, FlicFlyerInstalledRequirement settings, Manager.Duration duration, Void data) {
        return new FlicFlyerLinkAction(id, settings, duration, data);
    }

    /**
     * Returns null whatever the input, matching the Void data type.
     */
    @Override
    public Void deserializeData(JsonElement jsonElement) {
        return null;
    }
}
