/*
 * Implements the Zapier trigger for hub buttons by calling the API's hub-button endpoint and
 * turning each failure status into a notification titled Zapier. The call is posted to the UI
 * thread through Threads, so triggerZapier returns before the request is made and the response is
 * handled there.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;

import org.joda.time.DateTime;

public class ZapierActionExecuterHub extends ZapierActionExecuter {

    @Override
    protected void triggerZapier(final String id, final String trigger, final Double longitude, final Double latitude) {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                // The second argument is passed as null, "Zapier" goes as the last argument, and
                // the timestamp is taken when the runnable runs rather than when the button was
                // pressed.
                API.HubButtonTriggerClientResponse response = API.getInstance().triggerHubButton(id, null, longitude, latitude, DateTime.now(), trigger, "Zapier");
                // Statuses not listed fall through the switch with no notification. Several
                // distinct errors share the generic "Internal error" text, so the message alone
                // does not tell which one occurred.
                switch (response.status) {
                    case HUB_BUTTON_TRIGGER_CLIENT_NETWORK_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Network error");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_HTTP_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Http error");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_PERMISSION_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Permission denied");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_AUTH_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Unauthorized");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_CLIENT_NOT_FOUND:
                        Notify.getInstance().showNotification("Zapier", "Internal error");
                        break;
                    // For hub buttons a ZAPIER_ERROR status is shown as an internal error, not as
                    // a Zapier-specific message.
                    case HUB_BUTTON_TRIGGER_CLIENT_ZAPIER_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Internal error");
                        break;
                    case HUB_BUTTON_TRIGGER_INVALID_TAG:
                        Notify.getInstance().showNotification("Zapier", "Internal error");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_IFTTT_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Internal error");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_MSFLOW_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Zapier error");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_INVALID_BUTTON_PRESS:
                        Notify.getInstance().showNotification("Zapier", "Invalid button press");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_BUTTON_NOT_FOUND:
                        Notify.getInstance().showNotification("Zapier", "Invalid button");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_JSON_ERROR:
                        Notify.getInstance().showNotification("Zapier", "Internal error");
                        break;
                }
            }
        });
    }

}
