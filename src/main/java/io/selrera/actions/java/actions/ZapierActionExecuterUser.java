/*
 * Implements the Zapier trigger for the non-hub case by calling the API's triggerButton endpoint
 * and notifying the user of each failure status. It mirrors the hub variant except for the
 * endpoint, the response type and the message shown for a Zapier error.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;

import org.joda.time.DateTime;

public class ZapierActionExecuterUser extends ZapierActionExecuter {

    @Override
    protected void triggerZapier(final String id, final String trigger, final Double longitude, final Double latitude) {
        // The request runs in a runnable posted to the UI thread, so this method returns at once
        // and its caller never sees the response.
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                // Coordinates pass through unchanged, so a press without a fix sends null
                // longitude and latitude. The time is read when the runnable runs.
                API.ButtonTriggerClientResponse response = API.getInstance().triggerButton(id, null, longitude, latitude, DateTime.now(), trigger, "Zapier");
                // Only the failure statuses listed below notify; any other status leaves the
                // switch silently.
                switch (response.status) {
                    case BUTTON_TRIGGER_CLIENT_NETWORK_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Network error");
                        break;
                    case BUTTON_TRIGGER_CLIENT_HTTP_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Http error");
                        break;
                    case BUTTON_TRIGGER_CLIENT_PERMISSION_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Permission denied");
                        break;
                    case BUTTON_TRIGGER_CLIENT_AUTH_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Unauthorized");
                        break;
                    case BUTTON_TRIGGER_CLIENT_CLIENT_NOT_FOUND:
                        Notify.getInstance().showNotification("Zapier", "Internal error");
                        break;
                    // Here a ZAPIER_ERROR status is reported as the button having no zaps
                    // configured, and that is the message the user sees.
                    case BUTTON_TRIGGER_CLIENT_ZAPIER_ERROR:
                        Notify.getInstance().showNotification("Zapier", "No zaps configured for this button");
                        break;
                    case BUTTON_TRIGGER_INVALID_TAG:
                        Notify.getInstance().showNotification("Zapier", "Internal error");
                        break;
                    case BUTTON_TRIGGER_CLIENT_IFTTT_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Internal error");
                        break;
                    case BUTTON_TRIGGER_CLIENT_MSFLOW_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Zapier error");
                        break;
                    case BUTTON_TRIGGER_CLIENT_INVALID_BUTTON_PRESS:
                        Notify.getInstance().showNotification("Zapier", "Invalid button press");
                        break;
                    case BUTTON_TRIGGER_CLIENT_BUTTON_NOT_FOUND:
                        Notify.getInstance().showNotification("Zapier", "Invalid button");
                        break;
                    case BUTTON_TRIGGER_CLIENT_JSON_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Internal error");
                        break;
                }
            }
        });
    }

}
