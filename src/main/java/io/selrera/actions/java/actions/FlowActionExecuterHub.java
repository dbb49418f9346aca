/*
 * Hub version of the flow trigger. triggerFlowButton posts a Runnable to the UI thread; the
 * Runnable sends the button id, press style, optional coordinates and the current time to the hub
 * button-trigger call of the API. It then turns the response status into a user notification
 * titled Flow. Task triggers are accepted but do nothing here.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;

import org.joda.time.DateTime;

public class FlowActionExecuterHub extends FlowActionExecuter {
    @Override
    protected void triggerFlowButton(final String buttonId, final String pressVersion, final Double longitude, final Double latitude) {
        // The API request and the notification both run inside this Runnable, and so on the UI
        // thread.
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                // The second argument is passed as null. DateTime.now() is evaluated when the
                // Runnable runs, so it records the send time, not the moment execute was called.
                API.HubButtonTriggerClientResponse response = API.getInstance().triggerHubButton(buttonId, null, longitude, latitude, DateTime.now(), pressVersion, "msflow");
                // Several statuses share the message Internal error, and any status not listed
                // here shows nothing.
                switch (response.status) {
                    case HUB_BUTTON_TRIGGER_CLIENT_NETWORK_ERROR:
                        Notify.getInstance().showNotification("Flow", "Network error");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_HTTP_ERROR:
                        Notify.getInstance().showNotification("Flow", "Http error");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_PERMISSION_ERROR:
                        Notify.getInstance().showNotification("Flow", "Permission denied");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_AUTH_ERROR:
                        Notify.getInstance().showNotification("Flow", "Unauthorized");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_CLIENT_NOT_FOUND:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_ZAPIER_ERROR:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                    case HUB_BUTTON_TRIGGER_INVALID_TAG:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_IFTTT_ERROR:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                    // A missing flow binding gets its own guidance message rather than a generic
                    // error.
                    case HUB_BUTTON_TRIGGER_CLIENT_MSFLOW_ERROR:
                        Notify.getInstance().showNotification("Flow", "No Flow is attached to this button. Please setup a flow at flow.microsoft.com.");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_INVALID_BUTTON_PRESS:
                        Notify.getInstance().showNotification("Flow", "Invalid button press");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_BUTTON_NOT_FOUND:
                        // Both a missing button and an invalid press are reported as user-facing
                        // errors instead of Internal error.
                        Notify.getInstance().showNotification("Flow", "Invalid button");
                        break;
                    case HUB_BUTTON_TRIGGER_CLIENT_JSON_ERROR:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                }
            }
        });
    }

    @Override
    protected void triggerFlowTask(String taskId, Double longitude, Double latitude) {
        // Posts a Runnable that does nothing, so a task trigger on the hub sends no request and
        // shows no notification.
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                //not supported for hub 
            }
        });
    }
}
