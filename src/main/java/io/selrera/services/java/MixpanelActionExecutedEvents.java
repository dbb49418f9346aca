/*
 * Reports executed actions to Mixpanel: initialize registers an Executor listener that builds a
 * JSON event whenever an action's environment changes. A FLIC environment sends
 * action_executed_from_core with the device name, action type, trigger label and spu type; a TASK
 * environment sends task_action_executed with the task id and action type; any other type sends
 * nothing. The class is abstract because a subclass must supply the Mixpanel token through
 * getToken.
 */
package io.selrera.services.java;

import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Mixpanel;
import io.selrera.core.service.Service2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MixpanelActionExecutedEvents implements Service2<MixpanelActionExecutedEvents> {
    /**
     * Static holder filled only by setInstance; null until some caller sets it.
     */
    private static MixpanelActionExecutedEvents instance;
    private static final Logger logger = LoggerFactory.getLogger(MixpanelActionExecutedEvents.class);

    public static MixpanelActionExecutedEvents getInstance() {
        return instance;
    }

    public static void setInstance(MixpanelActionExecutedEvents i) {
        instance = i;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.MIXPANEL_ACTION_EXECUTED_EVENTS;
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
        Executor.getInstance().addListener(new Executor.ExecutorListener() {
            @Override
            public void onEnvironmentChanged(Manager.Entity<?, ?> action, Executor.Environment environment) {
                // The token is fetched again for every event, and a null token means an error is
                // logged and no event is sent.
                String token = getToken();
                if (token != null) {
                    try {
                        if (environment.type == Executor.Environment.Type.FLIC) {
                            JSONObject event = new JSONObject();
                            event.put("device_id", environment.flicInfo.name);
                            event.put("action_type", action.getType().toString());
                            // The trigger label comes from triggerName, so an unmapped trigger
                            // type yields null for this key.
                            event.put("trigger", triggerName(environment.flicInfo.triggerType));
                            event.put("spu_type", environment.flicInfo.spu.toString());
                            Mixpanel.getInstance().track(token, "action_executed_from_core", event);
                        } else if (environment.type == Executor.Environment.Type.TASK) {
                            JSONObject event = new JSONObject();
                            event.put("task_id", environment.taskInfo.taskId);
                            event.put("action_type", action.getType().toString());
                            Mixpanel.getInstance().track(token, "task_action_executed", event);
                        }
                    } catch (JSONException e) {
                        // A JSONException from building the event is logged and that event is not
                        // sent.
                        logger.error("", e);
                    }
                } else {
                    logger.error("");
                }
            }

            @Override
            public String getId() {
                return "MixpanelActionExecutedEvents";
            }
        });
    }

    /**
     * Maps the three trigger types to the labels click, double click and hold; any other constant
     * reaches the final return and yields null.
     */
    private static String triggerName(Executor.FlicButton.TriggerType triggerType) {
        switch (triggerType) {
            case ON_CLICK:
                return "click";
            case ON_DOUBLE_CLICK:
                return "double click";
            case ON_HOLD:
                return "hold";
        }
        return null;
    }

    /**
     * Supplies the Mixpanel token for each event; returning null suppresses tracking and logs an
     * error instead.
     */
    protected abstract String getToken();

    public enum Type implements ServiceType {MIXPANEL_ACTION_EXECUTED_EVENTS}
}
