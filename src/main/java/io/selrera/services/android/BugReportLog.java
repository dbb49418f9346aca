/*
 * Builds a plain-text diagnostic report and uploads it through the API service. sendLog gathers
 * the user's email and name, one line per button known to the ButtonManager library and one line
 * per button state held by the manager service. It adds the build fingerprint, manufacturer, model
 * and OS release, an optional device line and the caller's text, with CRLF line breaks throughout.
 * ButtonManager.encodeLog encodes the result, and the upload is posted to the UI thread, whose
 * success or error runnable is forwarded to the callback.
 */
package io.selrera.services.android;

import android.os.Build;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.android.services.BTLog;
import io.selrera.core.java.services.API;
import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.User;
import io.selrera.core.service.Service2;
import io.selrera.poiclib.ButtonManager;
import io.selrera.poiclib.FlicButton;

import java.util.Map;
import java.util.Set;

public class BugReportLog extends BTLog {

    @Override
    public Set<? extends ServiceType> getDependencies() {
        return ImmutableSet.of(FlicManager.Type.FLIC_MANAGER, API.Type.API);
    }

    @Override
    public void sendLog(final String device, final String text, final Callback callback) {
        final StringBuilder builder = new StringBuilder();

        ButtonManager buttonManager = ButtonManager.getInstance();
        // The header ends with a blank line before the button list. A missing first or last name
        // prints as the text null, because string concatenation renders null references that way.
        builder.append("Email: " + User.getInstance().getEmail() + "\r\nName: " + User.getInstance().getFirstName() + " " + User.getInstance().getLastName() + "\r\n\r\nButtons in lib:\r\n");
        // Fields are separated by spaces with short labels before some of them, and each entry
        // ends with CRLF, so each library button takes exactly one line.
        for (FlicButton poiButton : buttonManager.getKnownButtons()) {
            builder
                    .append(poiButton.getName())
                    .append(" ")
                    .append(poiButton.getSerialNumber())
                    .append(" ")
                    .append(poiButton.getAddress())
                    .append(" R")
                    .append(poiButton.parseNameNumber())
                    .append(" ")
                    .append(poiButton.getVerifiedId())
                    .append(" ")
                    .append(poiButton.getColor())
                    .append(" ")
                    .append(poiButton.getPurposes())
                    .append(" battery:")
                    .append(poiButton.getAverageBatteryLevel())
                    .append(" ")
                    .append(poiButton.isVerified())
                    .append(" pc:")
                    .append(poiButton.getPressCounter())
                    .append(" connstate: ")
                    .append(poiButton.getConnectionState()).append("\r\n");
        }
        builder.append("\r\nButtons in manager:\r\n");
        // The ready: label carries the paired field and hk: carries the verified field, so the
        // printed labels differ from the field names.
        for (FlicManager.ButtonState buttonState : FlicManager.getInstance().getButtons()) {
            builder
                    .append(buttonState.name)
                    .append(" ")
                    .append(buttonState.uuid)
                    .append(" ")
                    .append(buttonState.color)
                    .append(" ")
                    .append(buttonState.spu)
                    .append(" connected:")
                    .append(buttonState.connected)
                    .append(" ready:")
                    .append(buttonState.paired)
                    .append(" acd:")
                    .append(buttonState.activeDisconnect)
                    .append(" hk:")
                    .append(buttonState.verified).append("\r\n");
        }
        builder.append("\r\n");
        builder.append("Fingerprint: ");
        builder.append(android.os.Build.FINGERPRINT);
        builder.append("\r\n");
        builder.append("Manufacturer: ");
        builder.append(android.os.Build.MANUFACTURER);
        builder.append("\r\n");
        builder.append("Model: ");
        builder.append(android.os.Build.MODEL);
        builder.append("\r\n");
        builder.append("Version: ");
        builder.append(android.os.Build.VERSION.RELEASE);
        builder.append("\r\n");
        builder.append("\r\n");
        // A Particular device line plus a blank line is added only for a non-null device. With
        // null, the caller's text follows the build block directly.
        if (device!= null) {
            builder.append("Particular device: ").append(device).append("\r\n\r\n");
        }
        // Because the text is appended here, it appears inside the encoded payload and is also
        // passed separately to uploadLog.
        final byte[] data = buttonManager.encodeLog(builder.append(text).toString());
        // Report building and encoding happen on the calling thread. Only the uploadLog call is
        // moved to the UI thread through Threads.postToUi.
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                API.getInstance().uploadLog(data, text, new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        });
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> serviceMap) {

    }
}
