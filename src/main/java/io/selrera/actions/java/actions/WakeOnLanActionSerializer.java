/*
 * Converts wake-on-LAN settings to and from a JsonObject keyed by broadcast_address_field and
 * mac_address_field. The absent data is written as JSON null and read back as null, and
 * WakeOnLanAction is constructed from the parts.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.WakeOnLanActionSettings;

public class WakeOnLanActionSerializer extends ActionSerializerAdapter<WakeOnLanActionSettings, Void> {

    @Override
    public Manager.Entity.Kind getType() {
        return WakeOnLanAction.Type.WAKE_ON_LAN;
    }

    @Override
    public JsonElement serializeSettings(WakeOnLanActionSettings settings) {
        JsonObject result = new JsonObject();
        result.add("broadcast_address_field", settings.getBroadcastAddressField().toJson());
        result.add("mac_address_field", settings.getMacAddressField().toJson());
        return result;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    /**
     * The input must be a JSON object, or getAsJsonObject throws IllegalStateException; the key
     * names must stay identical to those written in serializeSettings, or saved values are not
     * read back.
     */
    @Override
    public WakeOnLanActionSettings deserializeSettings(JsonElement serialized) {
        WakeOnLanActionSettings result = new WakeOnLanActionSettings();
        result.getBroadcastAddressField().fromJson(serialized.getAsJsonObject().get("broadcast_address_field"));
        result.getMacAddressField().fromJson(serialized.getAsJsonObject().get("mac_address_field"));
        return result;
    }

    @Override
    public Void deserializeData(JsonElement serialized) {
        return null;
    }

    @Override
    public Manager.Entity<WakeOnLanActionSettings, Void> construct(String id, WakeOnLanActionSettings settings, Manager.Duration duration, Void data) {
        // Passes the deserialized parts straight to the WakeOnLanAction constructor.
        return new WakeOnLanAction(id, settings, duration, data);
    }
}
