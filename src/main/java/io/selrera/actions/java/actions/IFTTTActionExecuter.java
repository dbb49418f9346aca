/*
 * Sends an IFTTT trigger for a Flic button press, optionally with a GPS position. execute reads
 * the tag. When the fine-location setting is on, it listens to GPS and sends the trigger from the
 * first listener callback that qualifies; otherwise it sends at once without coordinates.
 * triggerIFTTT calls the IFTTT provider only for Flic environments, passing the button uuid, the
 * tag, the coordinates, the current time and the trigger type as text, and turns each error code
 * into a notification. The state is empty, so update and terminate do nothing.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.events.Equatable;
import io.selrera.actions.java.providers.IFTTTProvider;
import io.selrera.actions.java.providers.IFTTTProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.GPS;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.fields.SelectField;

import org.joda.time.DateTime;

public class IFTTTActionExecuter implements ActionExecuter<IFTTTAction, IFTTTActionExecuter.IftttState> {
    @Override
    public Manager.Entity.Kind getType() {
        return IFTTTAction.Type.IFTTT;
    }

    /**
     * Holds nothing; the only memory kept during a run is the triggered flag inside each GPS
     * listener.
     */
    public static class IftttState {
    }

    @Override
    public IftttState newState(IFTTTAction action) {
        return new IftttState();
    }

    @Override
    public IftttState execute(IFTTTAction action, IftttState state, final Executor.Environment environment) {
        // An unset tag gives null; a set tag is a string parsed with Integer.valueOf, so "12"
        // becomes 12.
        Integer tag = ((SelectField.SelectFieldValue) action.getSettings().getTag().getValue()).value != null ? Integer.valueOf((String) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) action.getSettings().getTag().getValue()).value).value) : null;
        final Integer triggerValue = tag;

        if (action.getSettings().getFineLocation().getValue().value) {
            GPS gps = GPS.getInstance();
            if (gps != null) {
                // The triggered flag is shared by both callbacks of this listener. It is set
                // before a trigger is sent, so later callbacks skip sending. Both callbacks do
                // this work in a task submitted to Threads.
                gps.startListening(new GPS.GpsListener() {
                    private boolean triggered = false;
                    @Override
                    public void onLocationLost(final GPS.Location2 location) {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // A lost-location event sends only when the location it carries
                                // has accuracy below 50. Otherwise nothing is sent and the flag
                                // stays clear for onLocationFound.
                                if (location.getAccuracy() < 50 && !triggered) {
                                    triggered = true;
                                    triggerIFTTT(environment, triggerValue, location.getLongitude(), location.getLatitude());
                                }
                            }
                        });
                    }

                    @Override
                    public void onLocationFound(final GPS.Location2 l) {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                // The first found event always sends. With a fix of accuracy below
                                // 50 it includes longitude and latitude; with a null or less
                                // accurate fix it sends nulls and warns that no position is
                                // available.
                                if (!triggered) {
                                    triggered = true;
                                    if (l != null && l.getAccuracy() < 50) {
                                        triggerIFTTT(environment, triggerValue, l.getLongitude(), l.getLatitude());
                                    } else {
                                        triggerIFTTT(environment, triggerValue, null, null);
                                        Notify.getInstance().showNotification("IFTTT", "GPS position not available");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onLocationUpdate(GPS.Location2 l) {

                    }
                }, 10000);
            } else {
                // Without a GPS service the trigger still goes out, with null coordinates and a
                // warning.
                triggerIFTTT(environment, triggerValue, null, null);
                Notify.getInstance().showNotification("IFTTT", "GPS position not available");
            }
        } else {
            triggerIFTTT(environment, triggerValue, null, null);
        }
        return state;
    }

    /**
     * Maps a Flic trigger type to the text sent to IFTTT: "click", "double_click" or "hold"; any
     * other type throws RuntimeException.
     */
    private static String toString(Executor.FlicButton.TriggerType type) {
        switch (type) {
            case ON_CLICK:
                return "click";
            case ON_DOUBLE_CLICK:
                return "double_click";
            case ON_HOLD:
                return "hold";
            default:
                throw new RuntimeException();
        }
    }

    private void triggerIFTTT(Executor.Environment environment, Integer tagValue, Double longitude, Double latitude) {
        final IFTTTProviderExecuter provider = (IFTTTProviderExecuter) Executor.getInstance().getProviderExecuter(IFTTTProvider.Type.IFTTT);

        // Non-Flic environments return here without calling the provider, since the uuid and
        // trigger type come from environment.flicInfo.
        if (environment.type == Executor.Environment.Type.FLIC) {
            provider.trigger(environment.flicInfo.uuid, tagValue, longitude, latitude, DateTime.now(), toString(environment.flicInfo.triggerType), new IFTTTProviderExecuter.TriggerCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(IFTTTProviderExecuter.TriggerCallback.Error error) {
                    // Success is silent; each error code gets its own notification text.
                    switch (error) {
                        case INVALID_BUTTON:
                            Notify.getInstance().showNotification("IFTTT", "Invalid button");
                            break;
                        case INVALID_TAG:
                            Notify.getInstance().showNotification("IFTTT", "Invalid tag");
                            break;
                        case IFTTT_ERROR:
                            Notify.getInstance().showNotification("IFTTT", "IFTTT error");
                            break;
                        case HTTP_ERROR:
                            Notify.getInstance().showNotification("IFTTT", "Http error");
                            break;
                        case NETWORK_ERROR:
                            Notify.getInstance().showNotification("IFTTT", "Network error");
                            break;
                        case AUTH_ERROR:
                            Notify.getInstance().showNotification("IFTTT", "Unauthorized");
                            break;
                        case INTERNAL_ERROR:
                            Notify.getInstance().showNotification("IFTTT", "Internal error");
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void terminate(IftttState state) {

    }

    @Override
    public IftttState update(IFTTTAction action, IftttState state) {
        return state;
    }
}
