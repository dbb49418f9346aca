/*
 * Converts the settings of the open-internet-browser action to and from JSON and builds
 * OpenInternetBrowserAction instances for the OPEN_INTERNET_BROWSER kind. The settings hold one
 * URL field, written and read under "url_field". The action has no per-instance data, so data is
 * read back as null and written as JSON null.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.OpenInternetBrowserSettings;

public class OpenInternetBrowserActionSerializer extends ActionSerializerAdapter<OpenInternetBrowserSettings, Void> {
    @Override
    public Manager.Entity.Kind getType() {
        return OpenInternetBrowserAction.Type.OPEN_INTERNET_BROWSER;
    }

    @Override
    public Manager.Entity<OpenInternetBrowserSettings, Void> construct(String id, OpenInternetBrowserSettings settings, Manager.Duration duration, Void data) {
        return new OpenInternetBrowserAction(id, settings, duration, data);
    }

    @Override
    public JsonElement serializeSettings(OpenInternetBrowserSettings settings) {
        JsonObject json = new JsonObject();
        json.add("url_field", settings.getUrlField().toJson());
        return json;
    }

    @Override
    public OpenInternetBrowserSettings deserializeSettings(JsonElement json) {
        OpenInternetBrowserSettings settings = new OpenInternetBrowserSettings();
        // Unlike the other serializers here, the value is cast to a JSON object: a non-object
        // value throws ClassCastException, and a missing key yields null for fromJson.
        settings.getUrlField().fromJson(json.getAsJsonObject().getAsJsonObject("url_field"));
        return settings;
    }

    @Override
    public Void deserializeData(JsonElement json) {
        return null;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

}
