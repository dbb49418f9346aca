/*
 * Converts send-text settings to and from JSON with just two keys, receivers_field and body_field,
 * and no version metadata. While loading, the first receiver number without a leading "+"
 * schedules a one-time notification asking for international format. A static flag limits it to
 * once per process and a preference key to once per install. Runtime data is empty: JSON null out,
 * a new Data2 in.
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
import io.selrera.settings.android.actions.SendSmsSettings;

public class SendSMSActionSerializer extends ActionSerializerAdapter<SendSmsSettings, SendSMSAction.Data2> {
    @Override
    public JsonElement serializeSettings(SendSmsSettings settings) {
        JsonObject json = new JsonObject();
        json.add("receivers_field", settings.getReceiversField().toJson());
        json.add("body_field", settings.getBodyField().toJson());
        return json;
    }

    @Override
    public JsonElement serializeData(SendSMSAction.Data2 data) {
        return JsonNull.INSTANCE;
    }

    @Override
    public SendSmsSettings deserializeSettings(JsonElement json) {
        SendSmsSettings settings = new SendSmsSettings();
        // Fields are read by the same keys serializeSettings writes.
        settings.getReceiversField().fromJson(json.getAsJsonObject().getAsJsonObject("receivers_field"));
        settings.getBodyField().fromJson(json.getAsJsonObject().getAsJsonObject("body_field"));
        if ((settings.getReceiversField().isValid())) {
            for (Pair2<String, String> number : settings.getReceiversField().getValue().phoneNumbers) {
                // With the static flag in the condition, at most one number per process reaches
                // the preference check.
                if (number != null && number.getSecond() != null && !number.getSecond().startsWith("+") && !hasShownBadCodnfigPopup) {
                    hasShownBadCodnfigPopup = true;
                    SharedPreferences prefs = Android.getInstance().getApplication().getSharedPreferences("action_serializer_alert_messages", 0);
                    SharedPreferences.Editor edit = prefs.edit();
                    // This key is separate from the send-location key in the same preference file.
                    if (!prefs.getBoolean("send_sms_has_shown_number_format_error", false)) {
                        Threads.getInstance().schedule(new Runnable() {
                            @Override
                            public void run() {
                                Notify.getInstance().showNotification("Attention needed!", "Please update phone numbers in Send Text Message action to international format");
                            }
                        }, 5 * 1000);
                        // The key is stored when the notification is scheduled, not when it
                        // appears.
                        edit.putBoolean("send_sms_has_shown_number_format_error", true);
                        edit.apply();
                    }
                }
            }
        }
        return settings;
    }

    /**
     * Static, so the flag is shared by all instances until the process ends.
     */
    static Boolean hasShownBadCodnfigPopup = false;

    @Override
    public SendSMSAction.Data2 deserializeData(JsonElement json) {
        // The JSON is never read; Data2 has no fields.
        return new SendSMSAction.Data2();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SendSMSAction.Type.SEND_SMS;
    }

    @Override
    public Manager.Entity<SendSmsSettings, SendSMSAction.Data2 > construct(String name, SendSmsSettings settings, Manager.Duration duration, SendSMSAction.Data2 data) {
        return new SendSMSAction(name, settings, duration, data);
    }
}
