/*
 * Converts send-location settings to and from JSON. Saved settings hold a meta object with version
 * 1 plus five field objects. On load, a missing meta counts as version 0, which is upgraded by
 * adding a false alarm field before the shared field-by-field load. A receiver number without a
 * leading "+" triggers a warning notification at most once per process (static flag) and once per
 * install (preference key). Runtime data is empty: it is written as JSON null and read back as a
 * fresh state.
 */
package io.selrera.actions.android.actions;

import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.android.actions.SendLocationSmsSettings;
import io.selrera.settings.java.fields.BooleanField;

public class SendLocationSMSActionSerializer extends ActionSerializerAdapter<SendLocationSmsSettings, SendLocationSMSAction.SendLocationSmsState> {
    @Override
    public JsonElement serializeSettings(SendLocationSmsSettings settings) {
        JsonObject json = new JsonObject();
        JsonObject meta = new JsonObject();
        // deserializeSettings loads fields only for versions 0 and 1; any other number makes it
        // return default settings.
        int version = 1;
        meta.addProperty("version", version);
        json.add("meta", meta);
        json.add("receivers_field", settings.getReceiversField().toJson());
        json.add("body_field", settings.getBodyField().toJson());
        json.add("notification_field", settings.getNotificationField().toJson());
        json.add("mode_field", settings.getModeField().toJson());
        json.add("alarm_field", settings.getAlarmField().toJson());
        return json;
    }

    @Override
    public JsonElement serializeData(SendLocationSMSAction.SendLocationSmsState data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public SendLocationSmsSettings deserializeSettings(JsonElement json) {
        SendLocationSmsSettings settings = new SendLocationSmsSettings();
        int version = 0;
        // No meta object means the older layout, treated as version 0.
        if (json.getAsJsonObject().has("meta")) {
            version = json.getAsJsonObject().getAsJsonObject("meta").get("version").getAsInt();
        }

        if (version == 0) {
            BooleanField field = new BooleanField(false);
            // Version 0 has no alarm_field, so a serialized false BooleanField is added to the
            // incoming json itself, letting the common load below read it like a version 1 record.
            json.getAsJsonObject().add("alarm_field", field.toJson());
        }

        // Only versions 0 and 1 are loaded; any other version leaves every field at its default.
        if (version == 0 || version == 1) {
            settings.getReceiversField().fromJson(json.getAsJsonObject().getAsJsonObject("receivers_field"));
            settings.getBodyField().fromJson(json.getAsJsonObject().getAsJsonObject("body_field"));
            settings.getModeField().fromJson(json.getAsJsonObject().getAsJsonObject("mode_field"));
            settings.getNotificationField().fromJson(json.getAsJsonObject().getAsJsonObject("notification_field"));
            settings.getAlarmField().fromJson(json.getAsJsonObject().getAsJsonObject("alarm_field"));
            if ((settings.getReceiversField().isValid())) {
                for (Pair2<String, String> number : settings.getReceiversField().getValue().phoneNumbers) {
                    // The static flag is part of the condition, so the first number without "+"
                    // ends all further checks in this process.
                    if (number != null && number.getSecond() != null && !number.getSecond().startsWith("+") && !hasShownBadCodnfigPopup) {
                        // The flag is set before the preference is checked, so it stops later
                        // checks even when the warning was already shown in an earlier run.
                        hasShownBadCodnfigPopup = true;
                        // This preference file is shared with SendSMSActionSerializer, but each
                        // action uses its own key, so each warns on its own.
                        SharedPreferences prefs = Android.getInstance().getApplication().getSharedPreferences("action_serializer_alert_messages", 0);
                        SharedPreferences.Editor edit = prefs.edit();
                        if (!prefs.getBoolean("send_location_sms_has_shown_number_format_error", false)) {
                            // The notification is delayed by the amount given to schedule, yet the
                            // preference below is written at once, not when the notification
                            // shows.
                            Threads.getInstance().schedule(new Runnable() {
                                @Override
                                public void run() {
                                    Notify.getInstance().showNotification("Attention needed!", "Please update phone numbers in Share Location action to international format");
                                }
                            }, 5 * 1000);
                            edit.putBoolean("send_location_sms_has_shown_number_format_error", true);
                            edit.apply();
                        }
                    }
                }
            }
        }
        return settings;
    }

    /**
     * Static, so the flag is shared by every instance of this serializer for the life of the
     * process.
     */
    static Boolean hasShownBadCodnfigPopup = false;

    @Override
    public SendLocationSMSAction.SendLocationSmsState deserializeData(JsonElement json) {
        // The JSON is ignored because this action keeps no runtime data.
        return new SendLocationSMSAction.SendLocationSmsState();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SendLocationSMSAction.Type.SEND_LOCATION_SMS;
    }

    @Override
    public Manager.Entity<SendLocationSmsSettings, SendLocationSMSAction.SendLocationSmsState> construct(String id, SendLocationSmsSettings settings, Manager.Duration duration, SendLocationSMSAction.SendLocationSmsState data) {
        return new SendLocationSMSAction(id, settings, duration, data);
    }
}
