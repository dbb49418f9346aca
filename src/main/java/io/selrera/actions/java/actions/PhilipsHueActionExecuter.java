/*
 * Carries out Philips Hue actions by reading the action's settings and sending commands through
 * the Hue provider executer. execute branches on the configured target type. For lights and groups
 * it resolves the selected bridge and item ids against the provider's current bridge data. It then
 * either sends the switch command directly or, in toggle mode, first queries the current on-state
 * and submits the inverse as background work. For scenes it activates one scene.
 * updateLightOrGroup turns the settings into on, colour, brightness and alert parameters for one
 * light or group, and each failure the provider reports becomes a user notification.
 */
package io.selrera.actions.java.actions;

import io.selrera.actions.java.providers.PhilipsHueProvider;
import io.selrera.actions.java.providers.PhilipsHueProvider.Bridge;
import io.selrera.actions.java.providers.PhilipsHueProvider.Group;
import io.selrera.actions.java.providers.PhilipsHueProvider.Light;
import io.selrera.actions.java.providers.PhilipsHueProvider.Scene;
import io.selrera.actions.java.providers.PhilipsHueProviderExecuter;
import io.selrera.actions.java.color.ColorUtils;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.java.services.Threads;
import io.selrera.core.util.Pair2;
import io.selrera.settings.java.actions.PhilipsHueActionSettings;
import io.selrera.settings.java.fields.BridgeGroupField;
import io.selrera.settings.java.fields.HueLightField;
import io.selrera.settings.java.fields.BridgeMacSceneField;
import io.selrera.settings.java.fields.BridgeSceneField;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.PhilipsHueOtherActionField;
import io.selrera.settings.java.fields.PhilipsHueTypeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.ValueField;

import java.util.HashSet;
import java.util.Set;

public class PhilipsHueActionExecuter implements ActionExecuter<PhilipsHueAction, PhilipsHueActionExecuter.ExecuterState> {

    /**
     * Each action gets a fresh state whose toggled flag starts false, so a first toggle whose
     * state query fails turns the targets on.
     */
    @Override
    public ExecuterState newState(final PhilipsHueAction action) {
        return new ExecuterState();
    }

    @Override
    public ExecuterState execute(final PhilipsHueAction action, final ExecuterState state, Executor.Environment environment) {
        // Looked up from the Executor singleton on each run; its provider data supplies the
        // bridges that the stored ids are resolved against below.
        PhilipsHueProviderExecuter hueProviderExecuter = (PhilipsHueProviderExecuter)Executor.getInstance().getProviderExecuter(PhilipsHueProvider.Type.PHILIPS_HUE);
        // The target type sits three wrappers deep: select-field value, then scalar value, then
        // the enum. A type other than LIGHT, SCENE or GROUP matches no branch, and the state is
        // returned unchanged.
        PhilipsHueTypeField.PHILIPS_HUE_TYPE type = (PhilipsHueTypeField.PHILIPS_HUE_TYPE)((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getSettings().getHueType().getValue()).value).value;
        if (type == PhilipsHueTypeField.PHILIPS_HUE_TYPE.LIGHT) {
            // A random colour is drawn on every run, even when the colour mode is not RANDOM. Only
            // its hue, element 0 of the HSV result, is kept, and that one value is used for every
            // light in this run, so they all get the same random hue.
            ColorUtils.RgbTriple randomColor = ColorUtils.randomColor();
            final Float h = ColorUtils.rgbToHsv(randomColor.getFirst(), randomColor.getSecond(), randomColor.getThird())[0];
            final Set<Pair2<Bridge, Light>> lights = new HashSet<Pair2<Bridge, Light>>();
            GenericMultiSelectField.MultiSelectFieldValue value = (GenericMultiSelectField.MultiSelectFieldValue) action.getSettings().getHueLight().getValue();
            // Stored selections may name bridges or lights the provider no longer has; such
            // entries are skipped without notice, and if none resolve, nothing is sent.
            for (Object item : value.selected) {
                HueLightField.BridgeLightValue pair = (HueLightField.BridgeLightValue) item;
                Bridge bridge = hueProviderExecuter.getProvider().getData().bridges.get(pair.bridgeId);
                if (bridge == null) continue;
                Light light = bridge.lights.get(pair.lightId);
                if (light == null) continue;
                lights.add(new Pair2<Bridge, Light>(bridge, light));
            }
            // Toggle mode needs the lights' current state, which arrives through a callback; the
            // other switch modes don't depend on it and are sent straight away on this thread.
            if (((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getSettings().getSwitchMode().getValue()).value).value == SwitchField.SWITCH_MODE.TOGGLE) {
                // v keeps the flag as it was before this run, and the flag is flipped at once, so
                // the next run alternates even if this run's query fails. Example: the flag is
                // false, so v=false and the flag becomes true; on a failed query v=false turns the
                // lights on, and the next failed run (v=true) turns them off.
                final Boolean v = state.toggled;
                state.toggled = !state.toggled;
                PhilipsHueProviderExecuter.getFirstLightState(lights, new PhilipsHueProviderExecuter.FirstLightStateCallback() {
                    @Override
                    public void onResult(final Boolean state) {
                        // Sending is submitted to the Threads executor instead of running inside
                        // the callback.
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                for (Pair2<Bridge, Light> pair : lights) {
                                    updateLightOrGroup(action.getSettings(), pair.getFirst(), pair.getSecond(), null, state, h);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error e) {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                for (Pair2<Bridge, Light> pair : lights) {
                                    updateLightOrGroup(action.getSettings(), pair.getFirst(), pair.getSecond(), null, v, h);
                                }
                            }
                        });
                    }
                });
            } else {
                // Outside toggle mode v is passed as null, which updateLightOrGroup reads only in
                // TOGGLE mode.
                for (Pair2<Bridge, Light> pair : lights) {
                    updateLightOrGroup(action.getSettings(), pair.getFirst(), pair.getSecond(), null, null, h);
                }
            }
        } else if (type == PhilipsHueTypeField.PHILIPS_HUE_TYPE.SCENE) {
            Bridge bridge = null;
            Scene scene = null;
            // A valid hueSceneA selection takes precedence; otherwise the hueSceneB value is read,
            // with the same bridge-then-scene id lookup.
            if (action.getSettings().getHueSceneA().isValid()) {
                BridgeMacSceneField.BridgeIdSceneValue value = (BridgeMacSceneField.BridgeIdSceneValue) ((SelectField.SelectFieldValue) action.getSettings().getHueSceneA().getValue()).value;
                bridge = hueProviderExecuter.getProvider().getData().bridges.get(value.bridgeId);
                if (bridge != null) {
                    scene = bridge.scenes.get(value.sceneId);
                }
            } else {
                BridgeSceneField.BridgeSceneValue value = (BridgeSceneField.BridgeSceneValue) ((SelectField.SelectFieldValue) action.getSettings().getHueSceneB().getValue()).value;
                bridge = hueProviderExecuter.getProvider().getData().bridges.get(value.bridgeId);
                if (bridge != null) {
                    scene = bridge.scenes.get(value.sceneId);
                }
            }
            // If the bridge or the scene can't be found, nothing is sent and no notification is
            // shown.
            if (bridge != null && scene != null) {
                // Only failure is handled. HTTP, Hue-level and invalid-response errors share one
                // generic message, while network and authorization problems get their own text.
                hueProviderExecuter.setBridgeScene(bridge, scene, new PhilipsHueProviderExecuter.SetBridgeSceneCallback() {
                    @Override
                    public void onFailure(PhilipsHueProviderExecuter.SetBridgeSceneCallback.Error error) {
                        switch (error) {
                            case HTTP_ERROR:
                                Notify.getInstance().showNotification("Philips Hue", "Unexpected response from bridge");
                                break;
                            case NETWORK_ERROR:
                                Notify.getInstance().showNotification("Philips Hue", "Unable to connect to bridge");
                                break;
                            case PHILIPS_HUE_ERROR:
                                Notify.getInstance().showNotification("Philips Hue", "Unexpected response from bridge");
                                break;
                            case NOT_AUTHORIZED:
                                Notify.getInstance().showNotification("Philips Hue", "Bridge not authorized");
                                break;
                            case UNAUTHORIZED:
                                Notify.getInstance().showNotification("Philips Hue", "Unauthorized");
                                break;
                            case INVALID_RESPONSE:
                                Notify.getInstance().showNotification("Philips Hue", "Unexpected response from bridge");
                                break;
                        }
                    }
                });
            }
        } else if (type == PhilipsHueTypeField.PHILIPS_HUE_TYPE.GROUP) {
            // Group handling mirrors the light branch: one random hue shared by every group,
            // unknown bridges or groups skipped, and toggle mode resolved through an asynchronous
            // group-state query.
            ColorUtils.RgbTriple randomColor = ColorUtils.randomColor();
            final Float h = ColorUtils.rgbToHsv(randomColor.getFirst(), randomColor.getSecond(), randomColor.getThird())[0];
            final Set<Pair2<Bridge, Group>> groups = new HashSet<Pair2<Bridge, Group>>();
            GenericMultiSelectField.MultiSelectFieldValue value = (GenericMultiSelectField.MultiSelectFieldValue) action.getSettings().getHueGroup().getValue();
            for (Object item : value.selected) {
                BridgeGroupField.BridgeGroupValue pair = (BridgeGroupField.BridgeGroupValue) item;
                Bridge bridge = hueProviderExecuter.getProvider().getData().bridges.get(pair.bridgeId);
                if (bridge == null) continue;
                Group group = bridge.groups.get(pair.groupId);
                if (group == null) continue;
                groups.add(new Pair2<Bridge, Group>(bridge, group));
            }
            if (((Equatable.ScalarValue)((SelectField.SelectFieldValue)action.getSettings().getSwitchMode().getValue()).value).value == SwitchField.SWITCH_MODE.TOGGLE) {
                // Same capture-then-flip as for lights. The flag lives in the one state object for
                // both branches, so changing the target type between runs continues the same
                // alternation.
                final Boolean v = state.toggled;
                state.toggled = !state.toggled;
                PhilipsHueProviderExecuter.getFirstGroupState(groups, new PhilipsHueProviderExecuter.FirstGroupStateCallback() {
                    @Override
                    public void onResult(final Boolean state) {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                for (Pair2<Bridge, Group> pair : groups) {
                                    updateLightOrGroup(action.getSettings(), pair.getFirst(), null, pair.getSecond(), state, h);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error e) {
                        Threads.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                for (Pair2<Bridge, Group> pair : groups) {
                                    updateLightOrGroup(action.getSettings(), pair.getFirst(), null, pair.getSecond(), v, h);
                                }
                            }
                        });
                    }
                });
            } else {
                for (Pair2<Bridge, Group> pair : groups) {
                    updateLightOrGroup(action.getSettings(), pair.getFirst(), null, pair.getSecond(), null, h);
                }
            }
        }
        // The same state object is returned, with its toggled flag possibly flipped; it carries
        // the alternation into the next run.
        return state;
    }

    /**
     * The state holds only the toggled flag, so termination has nothing to release.
     */
    @Override
    public void terminate(ExecuterState state) {
    }

    /**
     * Settings changes keep the existing state, so the toggle alternation is not reset.
     */
    @Override
    public ExecuterState update(PhilipsHueAction action, ExecuterState state) {
        return state;
    }

    @Override
    public Manager.Entity.Kind getType() {
        return PhilipsHueAction.Type.PHILIPS_HUE;
    }

    /**
     * Builds one state command for a single light or group. A non-null light takes precedence, and
     * if both are null nothing is sent. Parameters that stay null are passed to the provider as
     * null, and alertEffect stays NONE except in OTHER mode. v is the current on-state and is read
     * only in TOGGLE mode; h is the hue used for RANDOM colour.
     */
    private void updateLightOrGroup(final PhilipsHueActionSettings settings, final Bridge bridge, final Light light, final Group group, Boolean v, Float h) {
        Boolean on = null;
        Boolean white = null;
        Float hue = null;
        Float saturation = null;
        Float kelvin = null;
        Float brightness = null;
        PhilipsHueProviderExecuter.ALERT_EFFECT alertEffect = PhilipsHueProviderExecuter.ALERT_EFFECT.NONE;
        // ON always switches on. Colour values are added only for the RANDOM or CHOOSE colour
        // modes; any other colour mode sends on=true with hue, saturation, kelvin and brightness
        // all null.
        if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.getSwitchMode().getValue()).value).value == SwitchField.SWITCH_MODE.ON) {
            on = true;
            if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.getColorMode().getValue()).value).value == LightColorModeField.COLOR_MODE.RANDOM || ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.getColorMode().getValue()).value).value == LightColorModeField.COLOR_MODE.CHOOSE) {
                if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.getColorMode().getValue()).value).value == LightColorModeField.COLOR_MODE.RANDOM) {
                    // Random colour: the shared hue at full saturation (1.0), not white, with
                    // brightness taken from the random-colour value field, whose Double is
                    // narrowed to float.
                    hue = h;
                    saturation = 1.0f;
                    white = false;
                    brightness = ((Double) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) settings.getRandomColor().getValue()).value).value).floatValue();
                } else {
                    // A chosen white sends kelvin and leaves hue and saturation null. A chosen
                    // colour sends hue and saturation and leaves kelvin null. The white flag and
                    // brightness are sent in both cases.
                    if (settings.getChosenColor().getValue().white) {
                        kelvin = settings.getChosenColor().getValue().kelvin;
                    } else {
                        hue = settings.getChosenColor().getValue().hue;
                        saturation = settings.getChosenColor().getValue().saturation;
                    }
                    white = settings.getChosenColor().getValue().white;
                    brightness = settings.getChosenColor().getValue().brightness;
                }
            }
        } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.getSwitchMode().getValue()).value).value == SwitchField.SWITCH_MODE.OFF) {
            on = false;
        } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.getSwitchMode().getValue()).value).value == SwitchField.SWITCH_MODE.TOGGLE) {
            if (v) {
                on = false;
            } else {
                on = true;
                if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.getColorMode().getValue()).value).value == LightColorModeField.COLOR_MODE.RANDOM || ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.getColorMode().getValue()).value).value == LightColorModeField.COLOR_MODE.CHOOSE) {
                    if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.getColorMode().getValue()).value).value == LightColorModeField.COLOR_MODE.RANDOM) {
                        hue = h;
                        saturation = 1.0f;
                        white = false;
                        brightness = ((Double) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) settings.getRandomColor().getValue()).value).value).floatValue();
                    } else {
                        if (settings.getChosenColor().getValue().white) {
                            kelvin = settings.getChosenColor().getValue().kelvin;
                        } else {
                            hue = settings.getChosenColor().getValue().hue;
                            saturation = settings.getChosenColor().getValue().saturation;
                        }
                        white = settings.getChosenColor().getValue().white;
                        brightness = settings.getChosenColor().getValue().brightness;
                    }
                }
            }
        } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.getSwitchMode().getValue()).value).value == SwitchField.SWITCH_MODE.OTHER) {
            if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.getHueOtherAction().getValue()).value).value == PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION.ALERT) {
                alertEffect = PhilipsHueProviderExecuter.ALERT_EFFECT.SHORT;
            } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) settings.getHueOtherAction().getValue()).value).value == PhilipsHueOtherActionField.PHILIPS_HUE_OTHER_ACTION.LONG_ALERT) {
                alertEffect = PhilipsHueProviderExecuter.ALERT_EFFECT.LONG;
            }
        }
        PhilipsHueProviderExecuter hueProviderExecuter = (PhilipsHueProviderExecuter)Executor.getInstance().getProviderExecuter(PhilipsHueProvider.Type.PHILIPS_HUE);
        if (light != null) {
            // Success needs no handling. Each failure kind becomes a user notification, with the
            // same message texts as scene activation.
            hueProviderExecuter.setLightState(bridge, light, white, hue, saturation, kelvin, brightness, on, alertEffect, new PhilipsHueProviderExecuter.SetLightStateCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(PhilipsHueProviderExecuter.SetLightStateCallback.Error error) {
                    switch (error) {
                        case HTTP_ERROR:
                            Notify.getInstance().showNotification("Philips Hue", "Unexpected response from bridge");
                            break;
                        case NETWORK_ERROR:
                            Notify.getInstance().showNotification("Philips Hue", "Unable to connect to bridge");
                            break;
                        case PHILIPS_HUE_ERROR:
                            Notify.getInstance().showNotification("Philips Hue", "Unexpected response from bridge");
                            break;
                        case NOT_AUTHORIZED:
                            Notify.getInstance().showNotification("Philips Hue", "Bridge not authorized");
                            break;
                        case UNAUTHORIZED:
                            Notify.getInstance().showNotification("Philips Hue", "Unauthorized");
                            break;
                        case INVALID_RESPONSE:
                            Notify.getInstance().showNotification("Philips Hue", "Unexpected response from bridge");
                            break;
                    }
                }
            });
        } else if (group != null) {
            // A group update uses the same parameters and the same error-to-message mapping as a
            // single light.
            hueProviderExecuter.setGroupState(bridge, group, white, hue, saturation, kelvin, brightness, on, alertEffect, new PhilipsHueProviderExecuter.SetGroupStateCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(PhilipsHueProviderExecuter.SetGroupStateCallback.Error error) {
                    switch (error) {
                        case HTTP_ERROR:
                            Notify.getInstance().showNotification("Philips Hue", "Unexpected response from bridge");
                            break;
                        case NETWORK_ERROR:
                            Notify.getInstance().showNotification("Philips Hue", "Unable to connect to bridge");
                            break;
                        case PHILIPS_HUE_ERROR:
                            Notify.getInstance().showNotification("Philips Hue", "Unexpected response from bridge");
                            break;
                        case NOT_AUTHORIZED:
                            Notify.getInstance().showNotification("Philips Hue", "Bridge not authorized");
                            break;
                        case UNAUTHORIZED:
                            Notify.getInstance().showNotification("Philips Hue", "Unauthorized");
                            break;
                        case INVALID_RESPONSE:
                            Notify.getInstance().showNotification("Philips Hue", "Unexpected response from bridge");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Per-action state kept between runs. toggled is package-private and changed only by execute,
     * which flips it on every toggle-mode light or group run.
     */
    public static class ExecuterState {
        boolean toggled;
    }
}
