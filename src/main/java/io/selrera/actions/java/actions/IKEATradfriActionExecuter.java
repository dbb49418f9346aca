/*
 * Applies one light-state change to every selected hub/light pair through the
 * IKEATradfriProviderExecuter. execute looks up each selected hub id and light id in the
 * provider's gateway data. For fixed on/off modes it calls updateLights directly. In toggle mode
 * it first asks the provider for the state of the first light, then submits updateLights to
 * Threads with that state. updateLights takes color and brightness from the color-mode setting,
 * picks the on/off value and reports provider errors as notifications; the per-run state object
 * carries no data.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.IKEATradfriProvider;
import io.selrera.actions.java.providers.IKEATradfriProviderExecuter;
import io.selrera.core.util.Pair2;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.settings.java.fields.HubLightField;
import io.selrera.settings.java.fields.IKEATradlosColorField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.SwitchField;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class IKEATradfriActionExecuter implements ActionExecuter<IKEATradfriAction, IKEATradfriActionExecuter.IKEATradfriState> {
    /**
     * Holds nothing: newState creates one, update passes it back and terminate ignores it, so
     * nothing about a run survives between calls.
     */
    public static class IKEATradfriState {
    }

    @Override
    public IKEATradfriState newState(IKEATradfriAction action) {
        return new IKEATradfriState();
    }

    @Override
    public IKEATradfriState execute(final IKEATradfriAction action, IKEATradfriState state, Executor.Environment environment) {
        final IKEATradfriProviderExecuter executer = (IKEATradfriProviderExecuter) Executor.getInstance().getProviderExecuter(IKEATradfriProvider.Type.IKEA_TRADFRI);
        final List<Pair2<IKEATradfriProvider.Gateway, IKEATradfriProvider.Item>> pairs = new ArrayList<>();
        // A selection whose hub id is not a key in the provider's gateways, or whose light id is
        // not in that gateway's items, is dropped without notice, so pairs may be shorter than the
        // selection or empty.
        for (HubLightField.HubLightValue lightTarget : action.getSettings().getLight().getValue().selected) {
            IKEATradfriProvider.Gateway gateway = executer.getProvider().getData().gateways.get(lightTarget.hubId);
            if (gateway != null) {
                IKEATradfriProvider.Item item = gateway.items.get(lightTarget.lightId);
                if (item != null) {
                    pairs.add(new Pair2<>(gateway, item));
                }
            }
        }
        // Only toggle mode needs the lights' current state; on and off are fixed targets and go
        // straight to updateLights in the else branch with a null state.
        if (action.getSettings().getSwitch().getValue().value.value == SwitchField.SWITCH_MODE.TOGGLE) {
            executer.getFirstLightState(pairs, new IKEATradfriProviderExecuter.FirstLightStateCallback() {
                // Set once under the lock in scheduleUpdate, so only the first onLightState call
                // schedules an update and a callback that reports more than once cannot send the
                // change twice.
                boolean updated = false;
                @Override
                public void onLightState(boolean on, List<Pair2<IKEATradfriProvider.Gateway, IKEATradfriProvider.Item>> pairs) {
                    scheduleUpdate(on, pairs);
                }

                // synchronized so two concurrent onLightState calls cannot both see updated as
                // false.
                private synchronized void scheduleUpdate(final boolean on, final List<Pair2<IKEATradfriProvider.Gateway, IKEATradfriProvider.Item>> pairs) {
                    if (!updated) {
                        updated = true;
                        // The light change runs as a task submitted to Threads rather than inside
                        // the provider callback.
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                updateLights(action, pairs, on);
                            }
                        });
                    }
                }

                @Override
                public void onError(Error error) {
                    // Each provider error maps to a fixed notification; a value without a case
                    // shows nothing, and in every error case the lights are left unchanged.
                    switch (error) {
                        case NETWORK_ERROR:
                            Notify.getInstance().showNotification("IKEA", "Unable to connect to IKEA hub");
                            break;
                        case COAP_ERROR:
                            Notify.getInstance().showNotification("IKEA", "Unexpected response from IKEA hub");
                            break;
                        case UNAUTHORIZED:
                            Notify.getInstance().showNotification("IKEA", "Unauthorized");
                            break;
                        case NOT_AUTHENTICATED:
                            Notify.getInstance().showNotification("IKEA", "Not authorized");
                            break;
                        case BAD_RESPONSE:
                            Notify.getInstance().showNotification("IKEA", "Bad response");
                            break;
                        case UNKNOWN_PSK_IDENTITY:
                            Notify.getInstance().showNotification("IKEA", "You must re-enter the Security Code");
                            break;
                    }
                }
            });
        } else {
            // on is passed as null here; it is read only in the TOGGLE branch of updateLights,
            // which this path does not reach while the switch setting stays the same.
            updateLights(action, pairs, null);
        }

        // Returned at once; in toggle mode the light change happens later, from the callback.
        return state;
    }

    @Override
    public void terminate(IKEATradfriState tradfriState) {
    }

    @Override
    public Manager.Entity.Kind getType() {
        return IKEATradfriAction.Type.IKEA_TRADFRI;
    }

    @Override
    public IKEATradfriState update(IKEATradfriAction action, IKEATradfriState tradfriState) {
        return tradfriState;
    }

    /**
     * on is the first light's current state in toggle mode and null otherwise; the switch setting
     * is read again below to choose true, the negation of on, or false.
     */
    private void updateLights(IKEATradfriAction action, List<Pair2<IKEATradfriProvider.Gateway, IKEATradfriProvider.Item>> pairs, Boolean on) {
        final IKEATradfriProviderExecuter executer = (IKEATradfriProviderExecuter) Executor.getInstance().getProviderExecuter(IKEATradfriProvider.Type.IKEA_TRADFRI);

        IKEATradfriProvider.Color color = null;
        Integer brightness = null;
        // When the color-mode field is not valid, or its mode is neither CHOOSE nor RANDOM, color
        // and brightness both stay null and reach setLightStates as null.
        if (action.getSettings().getColorMode().isValid()) {
            if (action.getSettings().getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE) {
                color = convert(action.getSettings().getIkeaColor().getValue().value.value);
                brightness = action.getSettings().getBrightnessField().getValue().value.value;
            } else if (action.getSettings().getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM) {
                Random rnd = new Random();
                // nextInt(n) returns 0 to n-1, so any provider Color constant can be picked with
                // equal chance, e.g. with three constants the index is 0, 1 or 2; brightness still
                // comes from the setting.
                color = IKEATradfriProvider.Color.values()[rnd.nextInt(IKEATradfriProvider.Color.values().length)];
                brightness = action.getSettings().getBrightnessField().getValue().value.value;
            }
        }

        // An empty selection sends nothing at all.
        if (pairs != null && pairs.size() != 0) {
            // Target state: ON sends true, TOGGLE sends the opposite of the first light's state
            // (on true gives false), and any other mode sends false.
            if (action.getSettings().getSwitch().getValue().value.value == SwitchField.SWITCH_MODE.ON) {
                // The success callbacks are empty; only errors reach the user.
                executer.setLightStates(pairs, true, color, brightness, new IKEATradfriProviderExecuter.SetLightStatesCallback() {
                    @Override
                    public void onError(Error error) {
                        switch (error) {
                            case NETWORK_ERROR:
                                Notify.getInstance().showNotification("IKEA", "Unable to connect to IKEA hub");
                                break;
                            case COAP_ERROR:
                                Notify.getInstance().showNotification("IKEA", "Unexpected response from IKEA hub");
                                break;
                            case UNAUTHORIZED:
                                Notify.getInstance().showNotification("IKEA", "Unauthorized");
                                break;
                            case NOT_AUTHENTICATED:
                                Notify.getInstance().showNotification("IKEA", "Not authorized");
                                break;
                            case UNKNOWN_PSK_IDENTITY:
                                Notify.getInstance().showNotification("IKEA", "You must re-enter the Security Code");
                                break;
                        }
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            } else if (action.getSettings().getSwitch().getValue().value.value == SwitchField.SWITCH_MODE.TOGGLE) {
                // !on unboxes the Boolean; it is non-null here because execute passes null only
                // when the switch mode is not TOGGLE.
                executer.setLightStates(pairs, !on, color, brightness, new IKEATradfriProviderExecuter.SetLightStatesCallback() {
                    @Override
                    public void onError(Error error) {
                        switch (error) {
                            case NETWORK_ERROR:
                                Notify.getInstance().showNotification("IKEA", "Unable to connect to IKEA hub");
                                break;
                            case COAP_ERROR:
                                Notify.getInstance().showNotification("IKEA", "Unexpected response from IKEA hub");
                                break;
                            case UNAUTHORIZED:
                                Notify.getInstance().showNotification("IKEA", "Unauthorized");
                                break;
                            case NOT_AUTHENTICATED:
                                Notify.getInstance().showNotification("IKEA", "Not authorized");
                                break;
                            case UNKNOWN_PSK_IDENTITY:
                                Notify.getInstance().showNotification("IKEA", "You must re-enter the Security Code");
                                break;
                        }
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            } else {
                // Every switch mode other than ON and TOGGLE lands here and turns the lights off.
                executer.setLightStates(pairs, false, color, brightness, new IKEATradfriProviderExecuter.SetLightStatesCallback() {
                    @Override
                    public void onError(Error error) {
                        switch (error) {
                            case NETWORK_ERROR:
                                Notify.getInstance().showNotification("IKEA", "Unable to connect to IKEA hub");
                                break;
                            case COAP_ERROR:
                                Notify.getInstance().showNotification("IKEA", "Unexpected response from IKEA hub");
                                break;
                            case UNAUTHORIZED:
                                Notify.getInstance().showNotification("IKEA", "Unauthorized");
                                break;
                            case NOT_AUTHENTICATED:
                                Notify.getInstance().showNotification("IKEA", "Not authorized");
                                break;
                            case UNKNOWN_PSK_IDENTITY:
                                Notify.getInstance().showNotification("IKEA", "You must re-enter the Security Code");
                                break;
                        }
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            }
        }
    }

    /**
     * Maps each settings-field color to the provider constant of the same name; any other value
     * throws a RuntimeException with no message, which propagates out of updateLights.
     */
    private static IKEATradfriProvider.Color convert(IKEATradlosColorField.Color color) {
        switch (color) {
            case WHITE:
                return IKEATradfriProvider.Color.WHITE;
            case MIDDLE:
                return IKEATradfriProvider.Color.MIDDLE;
            case YELLOW:
                return IKEATradfriProvider.Color.YELLOW;
            default:
                throw new RuntimeException();
        }
    }
}
