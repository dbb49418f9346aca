/*
 * User version of the flow trigger. Button and task triggers are each sent to the API from a
 * Runnable posted to the UI thread, stamped with the current time and a fixed service tag. The
 * returned status is mapped to a notification titled Flow. Button and task results use separate
 * response types and status enums, but the mapping follows the same pattern. Network, HTTP,
 * permission and auth failures each get their own text, most other failures share Internal error,
 * and unlisted statuses show nothing.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;

import org.joda.time.DateTime;

public class FlowActionExecuterUser extends FlowActionExecuter {
    @Override
    protected void triggerFlowButton(final String buttonId, final String pressVersion, final Double longitude, final Double latitude) {
        // The request and the notification both run inside the posted Runnable, on the UI thread.
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                // Uses triggerButton rather than the hub call, with null as the second argument.
                // longitude and latitude are both null when no position was used.
                API.ButtonTriggerClientResponse response = API.getInstance().triggerButton(buttonId, null, longitude, latitude, DateTime.now(), pressVersion, "msflow");
                // Switching on an enum throws NullPointerException if status is null; any status
                // without a case here shows nothing.
                switch (response.status) {
                    case BUTTON_TRIGGER_CLIENT_NETWORK_ERROR:
                        Notify.getInstance().showNotification("Flow", "Network error");
                        break;
                    case BUTTON_TRIGGER_CLIENT_HTTP_ERROR:
                        Notify.getInstance().showNotification("Flow", "Http error");
                        break;
                    case BUTTON_TRIGGER_CLIENT_PERMISSION_ERROR:
                        Notify.getInstance().showNotification("Flow", "Permission denied");
                        break;
                    case BUTTON_TRIGGER_CLIENT_AUTH_ERROR:
                        Notify.getInstance().showNotification("Flow", "Unauthorized");
                        break;
                    case BUTTON_TRIGGER_CLIENT_CLIENT_NOT_FOUND:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                    case BUTTON_TRIGGER_CLIENT_ZAPIER_ERROR:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                    case BUTTON_TRIGGER_INVALID_TAG:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                    case BUTTON_TRIGGER_CLIENT_IFTTT_ERROR:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                    // A button with no flow bound to it gets a specific guidance message.
                    case BUTTON_TRIGGER_CLIENT_MSFLOW_ERROR:
                        Notify.getInstance().showNotification("Flow", "No Flow is attached to this button. Please setup a flow at flow.microsoft.com.");
                        break;
                    // An invalid button press is reported as such here, whereas the matching task
                    // status below is shown as Internal error.
                    case BUTTON_TRIGGER_CLIENT_INVALID_BUTTON_PRESS:
                        Notify.getInstance().showNotification("Flow", "Invalid button press");
                        break;
                    case BUTTON_TRIGGER_CLIENT_BUTTON_NOT_FOUND:
                        Notify.getInstance().showNotification("Flow", "Invalid button");
                        break;
                    case BUTTON_TRIGGER_CLIENT_JSON_ERROR:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                }
            }
        });
    }

    @Override
    protected void triggerFlowTask(final String taskId, final Double longitude, final Double latitude) {
        // Same threading as the button path: the request and the notification run inside the
        // posted Runnable.
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                // A task trigger takes no press style; it sends only the task id, the optional
                // coordinates, the time and the tag.
                API.TaskTriggerClientResponse response = API.getInstance().triggerTask(taskId, null, longitude, latitude, DateTime.now(), "msflow");
                // The cases mirror the button switch, using the task status enum and task-specific
                // wording.
                switch (response.status) {
                    case TASK_TRIGGER_CLIENT_NETWORK_ERROR:
                        Notify.getInstance().showNotification("Flow", "Network error");
                        break;
                    case TASK_TRIGGER_CLIENT_HTTP_ERROR:
                        Notify.getInstance().showNotification("Flow", "Http error");
                        break;
                    case TASK_TRIGGER_CLIENT_PERMISSION_ERROR:
                        Notify.getInstance().showNotification("Flow", "Permission denied");
                        break;
                    case TASK_TRIGGER_CLIENT_AUTH_ERROR:
                        Notify.getInstance().showNotification("Flow", "Unauthorized");
                        break;
                    case TASK_TRIGGER_CLIENT_CLIENT_NOT_FOUND:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                    case TASK_TRIGGER_CLIENT_ZAPIER_ERROR:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                    case TASK_TRIGGER_INVALID_TAG:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                    case TASK_TRIGGER_CLIENT_IFTTT_ERROR:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                    case TASK_TRIGGER_CLIENT_MSFLOW_ERROR:
                        Notify.getInstance().showNotification("Flow", "No Flow is attached to this Task. Please setup a flow at flow.microsoft.com.");
                        break;
                    // For tasks, the invalid-press status is treated as an internal error and not
                    // as a user mistake.
                    case TASK_TRIGGER_CLIENT_INVALID_TASK_PRESS:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                    case TASK_TRIGGER_CLIENT_TASK_NOT_FOUND:
                        // A task the server cannot find is reported to the user as an invalid
                        // task.
                        Notify.getInstance().showNotification("Flow", "Invalid task");
                        break;
                    case TASK_TRIGGER_CLIENT_JSON_ERROR:
                        Notify.getInstance().showNotification("Flow", "Internal error");
                        break;
                }
            }
        });
    }
}
