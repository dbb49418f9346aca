/*
 * Converts this provider's settings and tag data to and from JSON and builds provider instances
 * from them. Settings carry nothing: they are written as JSON null and read back as a new default
 * object whatever the input. Data is stored as a "tags" array of {id, name} objects and rebuilt
 * into an immutable map keyed by id.
 */
package io.selrera.actions.java.providers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.java.providers.ProviderSerializerAdapter;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.java.providers.IFTTTProviderSettings;

public class IFTTTProviderSerializer extends ProviderSerializerAdapter<IFTTTProviderSettings, IFTTTProvider.ProviderData> {
    @Override
    public Executor.Provider.ProviderType getType() {
        return IFTTTProvider.Type.IFTTT;
    }

    @Override
    public Executor.Provider<IFTTTProviderSettings, IFTTTProvider.ProviderData> construct(IFTTTProviderSettings settings, IFTTTProvider.ProviderData data, boolean disabled) {
        return new IFTTTProvider(settings, data, disabled);
    }

    @Override
    public JsonElement serializeSettings(IFTTTProviderSettings settings) {
        // Nothing is stored for settings, which is why deserializeSettings ignores its argument.
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement serializeData(IFTTTProvider.ProviderData data) {
        JsonArray tagsArray = new JsonArray();

        // Array order follows the map's iteration order.
        for (IFTTTProvider.Tag tag : data.tags.values()) {
            JsonObject tagObject = new JsonObject();
            tagObject.addProperty("id", tag.id);
            tagObject.addProperty("name", tag.name);
            tagsArray.add(tagObject);
        }

        JsonObject object = new JsonObject();
        object.add("tags", tagsArray);
        return object;
    }

    @Override
    public IFTTTProviderSettings deserializeSettings(JsonElement settingsElement) {
        return new IFTTTProviderSettings();
    }

    @Override
    public IFTTTProvider.ProviderData deserializeData(JsonElement dataElement) {
        ImmutableMap.Builder<Integer, IFTTTProvider.Tag> mapBuilder = new ImmutableMap.Builder<>();

        // Requires an object holding a "tags" array whose elements each have an integer "id" and a
        // string "name"; an absent "tags" key gives null here and the loop throws
        // NullPointerException.
        for (JsonElement arrayElement : dataElement.getAsJsonObject().getAsJsonArray("tags")) {
            IFTTTProvider.Tag tag = new IFTTTProvider.Tag(arrayElement.getAsJsonObject().get("id").getAsInt(), arrayElement.getAsJsonObject().get("name").getAsString());
            // Guava's builder rejects duplicate keys at build(), so two stored tags with id 3 make
            // deserialization throw IllegalArgumentException.
            mapBuilder.put(tag.id, tag);
        }

        return new IFTTTProvider.ProviderData(mapBuilder.build());
    }
}
