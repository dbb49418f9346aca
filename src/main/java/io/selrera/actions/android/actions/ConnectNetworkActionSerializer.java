/*
 * Converts the settings of a network connect action to and from JSON and builds
 * ConnectNetworkAction instances from them. Only one settings field is stored, the coarse-location
 * value, which the executer reads as the network name. The action carries no data, so data is
 * written as JSON null and read back as null.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.CoarseLocationAction;

public class ConnectNetworkActionSerializer extends ActionSerializerAdapter<CoarseLocationAction, Void> {

    @Override
    public JsonElement serializeSettings(CoarseLocationAction service) {
        JsonObject r = new JsonObject();
        r.add("app_field", service.getCoarseLocation().toJson());
        return r;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public CoarseLocationAction deserializeSettings(JsonElement json) {
        CoarseLocationAction r = new CoarseLocationAction();
        // The key must exist in the object; a missing key passes null to fromJson, and what that
        // does is up to the field.
        r.getCoarseLocation().fromJson(json.getAsJsonObject().get("app_field"));
        return r;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ConnectNetworkAction.Type.CONNECT_NETWORK;
    }

    @Override
    public Manager.Entity<CoarseLocationAction, Void> construct(String uuid, CoarseLocationAction service, Manager.Duration duration, Void data) {
        return new ConnectNetworkAction(uuid, service, duration, data);
    }

	@Override
	public Void deserializeData(JsonElement json) {
		return null;
	}

}
