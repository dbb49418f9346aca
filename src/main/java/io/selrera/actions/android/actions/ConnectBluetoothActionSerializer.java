/*
 * Converts the settings of a Bluetooth pairing action to and from JSON, and builds the action
 * object from them. deserializeSettings reads the same two keys that serializeSettings writes. The
 * action carries no runtime data, so the data side is always JSON null on write and null on read.
 * construct and getType tie the settings to a ConnectBluetoothAction of type CONNECT_BLUETOOTH.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.BluetoothPairAction;

public class ConnectBluetoothActionSerializer extends ActionSerializerAdapter<BluetoothPairAction, Void> {

    @Override
    public JsonElement serializeSettings(BluetoothPairAction service) {
        JsonObject r = new JsonObject();
        // These key names are what gets stored, so renaming one breaks reading settings that were
        // saved earlier.
        r.add("app_field", service.getPairField().toJson());
        r.add("list_app_mode_field", service.getBluetoothPairSwitch().toJson());
        return r;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public BluetoothPairAction deserializeSettings(JsonElement json) {
        BluetoothPairAction r = new BluetoothPairAction();
        // Both fields must be present in the object, because neither read is guarded by a has()
        // check.
        r.getPairField().fromJson(json.getAsJsonObject().get("app_field"));
        r.getBluetoothPairSwitch().fromJson(json.getAsJsonObject().get("list_app_mode_field"));
        return r;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return ConnectBluetoothAction.Type.CONNECT_BLUETOOTH;
    }

    @Override
    public Manager.Entity<BluetoothPairAction, Void> construct(String uuid, BluetoothPairAction service, Manager.Duration duration, Void data) {
        return new ConnectBluetoothAction(uuid, service, duration, data);
    }

	@Override
	public Void deserializeData(JsonElement json) {
		// The data type is Void, so the only value there is to return is null.
		return null;
	}

}
