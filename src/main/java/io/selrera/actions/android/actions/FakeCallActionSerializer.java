/*
 * Converts fake call settings to and from JSON under the keys "screenshot_field", "rotation_field"
 * and "volume", plus a "meta" object that carries a format version. Serializing always writes
 * version 1. Deserializing reads the version when "meta" is present and treats its absence as
 * version 0. It upgrades such older JSON before reading the three fields into a new
 * StorageRequirement. Data is Void and is written as JSON null.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.StorageRequirement;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.ValueField;

public class FakeCallActionSerializer extends ActionSerializerAdapter<StorageRequirement, Void> {

    @Override
    public JsonElement serializeSettings(StorageRequirement settings) {
        JsonObject obj = new JsonObject();
        JsonObject metaObj = new JsonObject();
        // Version 1 marks JSON that already holds the volume field, and the reader decides whether
        // to upgrade based on this number.
        metaObj.addProperty("version", Integer.valueOf(1));
        obj.add("meta", metaObj);
        obj.add("screenshot_field", settings.getStorageField().toJson());
        obj.add("rotation_field",settings.getEnabledField().toJson());
        obj.add("volume", settings.getLimitField().toJson());
        return obj;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public StorageRequirement deserializeSettings(JsonElement settings) {
        StorageRequirement storageRequirement = new StorageRequirement();
        int version = 0;
        if(settings.getAsJsonObject().has("meta")) {
            // Any version read here other than 0 skips the upgrade, so the JSON's own volume entry
            // is used.
            version = settings.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
        }
        // settings without a version predate the volume field, so default it to full volume
        if (version == 0) {
            MultiIntegerField multiIntegerField = new MultiIntegerField();
            ((ValueField.ValueFieldValue) multiIntegerField.getValue()).value = new Equatable.ValueBox<>(100);
            // The default is written into the caller's JSON object, so the volume read below finds
            // it like any stored entry. The element passed in is changed as a side effect.
            settings.getAsJsonObject().add("volume", multiIntegerField.toJson());
        }
        storageRequirement.getStorageField().fromJson(settings.getAsJsonObject().get("screenshot_field"));
        storageRequirement.getEnabledField().fromJson(settings.getAsJsonObject().get("rotation_field"));
        storageRequirement.getLimitField().fromJson(settings.getAsJsonObject().get("volume"));
        return storageRequirement;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return FakeCallAction.Type.FAKE_CALL;
    }

    @Override
    public Manager.Entity<StorageRequirement, Void> construct(String id, StorageRequirement settings, Manager.Duration duration, Void data) {
        return new FakeCallAction(id, settings, duration, data);
    }

    @Override
    public Void deserializeData(JsonElement jsonData) {
        return null;
    }
}
