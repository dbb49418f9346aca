/*
 * Converts internet request action settings to and from JSON and builds the matching action.
 * serializeSettings always writes a "meta" object with version 2 next to seven field entries, each
 * the JSON of one settings field. deserializeSettings reads the version (0 when "meta" is absent),
 * upgrades version 0 input in place to the newer layout, then fills a new settings object from the
 * keys its version carries. The key paired with each getter must stay the same in both methods, or
 * saved settings come back in the wrong field. The action keeps no runtime data, so the data
 * methods write JSON null and read back null.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.events.Equatable;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.InternetRequestActionSettings;
import io.selrera.settings.java.fields.InternetRequestField;
import io.selrera.settings.java.fields.TextStringField;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.SelectField;

public class InternetRequestActionSerializer extends ActionSerializerAdapter<InternetRequestActionSettings, Void> {
    @Override
    public InternetRequestActionSettings deserializeSettings(JsonElement json) {
        // Starts from a new settings object, so every field a version does not carry keeps its
        // default value.
        InternetRequestActionSettings settings = new InternetRequestActionSettings();
        final int version;
        // A missing meta object means version 0. When meta is present it must hold a numeric
        // version, since get returns null otherwise and getAsInt cannot run.
        if (json.getAsJsonObject().has("meta")) {
            version = json.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
        } else {
            version = 0;
        }
        if (version == 0) {
            // Version 0 kept the request mode and the URL inside url_field; split them into their own fields.
            JsonObject object = json.getAsJsonObject();
            // Mode numbers map 0 to POST, 1 to GET, 2 to PUT and every other number to DELETE, so
            // a stored 3 and a stored 9 both become DELETE.
            final int internetRequestFieldMode = object.getAsJsonObject("url_field").getAsJsonObject("field").get("mode").getAsInt();
            InternetRequestField internetRequestField = new InternetRequestField();
            ((SelectField.SelectFieldValue) internetRequestField.getValue()).value = new Equatable.ScalarValue<>(internetRequestFieldMode == 0 ? InternetRequestField.Mode.INTERNET_POST : internetRequestFieldMode == 1 ? InternetRequestField.Mode.INTERNET_GET : internetRequestFieldMode == 2 ? InternetRequestField.Mode.INTERNET_PUT : InternetRequestField.Mode.INTERNET_DELETE);
            // getAsJsonObject returns the object itself, so these add calls rewrite the caller's
            // JSON; the new internet_request_field and the replaced url_field are what the shared
            // branch below reads.
            object.add("internet_request_field", internetRequestField.toJson());
            // The URL must be read here, before url_field is overwritten two lines later, because
            // the replacement holds only the text field.
            final String url = object.getAsJsonObject("url_field").getAsJsonObject("field").get("url").getAsString();
            TextStringField urlField = new TextStringField();
            ((ValueField.ValueFieldValue) urlField.getValue()).value = new Equatable.ValueBox<>(url);
            object.add("url_field", urlField.toJson());
        }
        // Versions 0 and 1 stop after mode and URL, so the other settings keep the values of a new
        // InternetRequestActionSettings. Any other version number reads nothing.
        if (version == 0 || version == 1 || version == 2) {
            settings.getRequestMode().fromJson(json.getAsJsonObject().get("internet_request_field"));
            settings.getUrl().fromJson(json.getAsJsonObject().get("url_field"));
        }
        // Only version 2 carries headers, body, response, timeout and retry entries, and each key
        // here must match the one written by serializeSettings.
        if (version == 2) {
            settings.getHeaders().fromJson(json.getAsJsonObject().get("headers_field"));
            settings.getBody().fromJson(json.getAsJsonObject().get("data_field"));
            settings.getResponse().fromJson(json.getAsJsonObject().get("content_type_field"));
            settings.getTimeout().fromJson(json.getAsJsonObject().get("timeout_field"));
            settings.getRetryOnFail().fromJson(json.getAsJsonObject().get("certificate_verification_field"));
        }
        return settings;
    }

    @Override
    public JsonElement serializeSettings(InternetRequestActionSettings settings) {
        JsonObject result = new JsonObject();
        JsonObject meta = new JsonObject();
        // The version is always 2, so every object saved here is read back through both version
        // branches of deserializeSettings.
        meta.addProperty("version", 2);
        result.add("meta", meta);
        result.add("internet_request_field", settings.getRequestMode().toJson());
        result.add("url_field", settings.getUrl().toJson());
        result.add("headers_field", settings.getHeaders().toJson());
        result.add("data_field", settings.getBody().toJson());
        result.add("content_type_field", settings.getResponse().toJson());
        result.add("timeout_field", settings.getTimeout().toJson());
        result.add("certificate_verification_field", settings.getRetryOnFail().toJson());
        return result;
    }

    @Override
    public Void deserializeData(JsonElement json) {
        // Pairs with serializeData writing JSON null: the action holds no data, so nothing is
        // parsed.
        return null;
    }

    @Override
    public JsonElement serializeData(Void data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public Manager.Entity<InternetRequestActionSettings, Void> construct(String s, InternetRequestActionSettings settings, Manager.Duration duration, Void data) {
        // Wraps the name string s, settings and duration into the action this serializer
        // describes; data can only be null because its type is Void.
        return new InternetRequestAction(s, settings, duration, data);
    }

    @Override
    public Manager.Entity.Kind getType() {
        // Returns the action's own type constant, tying this serializer to InternetRequestAction.
        return InternetRequestAction.Type.INTERNET_REQUEST;
    }
}
