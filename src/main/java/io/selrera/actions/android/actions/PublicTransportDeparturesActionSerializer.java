/*
 * Converts station departures settings to and from a JSON object with a single key for the station
 * field, which writes and reads its own JSON. The data class is empty, so it is written as JSON
 * null and read back as a new instance. construct assembles a PublicTransportDeparturesAction from
 * id, settings, duration and data.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PublicTransportDeparturesSettings;

public class PublicTransportDeparturesActionSerializer extends ActionSerializerAdapter<PublicTransportDeparturesSettings, PublicTransportDeparturesAction.PublicTransportDeparturesData> {

    @Override
    public JsonElement serializeSettings(PublicTransportDeparturesSettings settings) {

        JsonObject jsonObject = new JsonObject();
        // The key sl_station_field must match the one read in deserializeSettings for stored
        // settings to load.
        jsonObject.add("sl_station_field", settings.getStationField().toJson());

        return jsonObject;
    }

    @Override
    public JsonElement serializeData(PublicTransportDeparturesAction.PublicTransportDeparturesData data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public PublicTransportDeparturesSettings deserializeSettings(JsonElement jsonElement) {

        PublicTransportDeparturesSettings settings = new PublicTransportDeparturesSettings();
        // If the element is not a JSON object, getAsJsonObject throws IllegalStateException.
        settings.getStationField().fromJson(jsonElement.getAsJsonObject().getAsJsonObject("sl_station_field"));

        return settings;
    }

    @Override
    public PublicTransportDeparturesAction.PublicTransportDeparturesData deserializeData(JsonElement jsonElement) {
        // The input is ignored because the data holds no fields.
        return new PublicTransportDeparturesAction.PublicTransportDeparturesData();
    }

    @Override
    public Manager.Entity<PublicTransportDeparturesSettings, PublicTransportDeparturesAction.PublicTransportDeparturesData> construct(String id, PublicTransportDeparturesSettings settings, Manager.Duration duration, PublicTransportDeparturesAction.PublicTransportDeparturesData data) {
        return new PublicTransportDeparturesAction(id, settings, duration, data);
    }


    @Override
    public Manager.Entity.Kind getType() {
        return PublicTransportDeparturesAction.Type.PUBLIC_TRANSPORT_STATION_DEPARTURES;
    }

}
