/*
 * Reads and writes JSON for the count-presses action. Settings hold only the text input field
 * under "text_input_field", and data holds the press count under "click_count". construct joins
 * the deserialized settings and data back into a CountPressesAction.
 */
package io.selrera.actions.java.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.CountPressesActionSettings;

public class CountPressesActionSerializer extends ActionSerializerAdapter<CountPressesActionSettings, CountPressesAction.CountPressesData> {
    @Override
    public Manager.Entity.Kind getType() {
        return CountPressesAction.Type.COUNT_PRESSES;
    }

    @Override
    public JsonElement serializeSettings(CountPressesActionSettings countPressesActionSettings) {
        JsonObject settingsJsonObject = new JsonObject();
        settingsJsonObject.add("text_input_field", countPressesActionSettings.getTextInputField().toJson());
        return settingsJsonObject;
    }

    @Override
    public JsonElement serializeData(CountPressesAction.CountPressesData data) {
        JsonObject dataJsonObject = new JsonObject();
        // Null data is written as a count of 0, so the output always has a click_count member.
        dataJsonObject.addProperty("click_count", Integer.valueOf(data == null ? 0 : data.clickCount));
        return dataJsonObject;
    }

    @Override
    public CountPressesActionSettings deserializeSettings(JsonElement settingsJson) {
        CountPressesActionSettings countPressesActionSettings = new CountPressesActionSettings();
        // Gson's getAsJsonObject(member) expects the stored field to be a JSON object.
        countPressesActionSettings.getTextInputField().fromJson(settingsJson.getAsJsonObject().getAsJsonObject("text_input_field"));
        return countPressesActionSettings;
    }

    @Override
    public CountPressesAction.CountPressesData deserializeData(JsonElement dataJsonElement) {
        // The data object must contain click_count, which is read as an int; a saved 5 restores a
        // count of 5, so the next press shows 6.
        return new CountPressesAction.CountPressesData(dataJsonElement.getAsJsonObject().get("click_count").getAsInt());
    }

    @Override
    public Manager.Entity<CountPressesActionSettings, CountPressesAction.CountPressesData> construct(String id, CountPressesActionSettings countPressesActionSettings, Manager.Duration duration, CountPressesAction.CountPressesData data) {
        return new CountPressesAction(id, countPressesActionSettings, duration, data);
    }
}
