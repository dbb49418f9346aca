/*
 * Runs a LIFX action by reading its settings and calling the LIFX provider executer fetched from
 * the Executor singleton. execute picks one of three paths from the LIFX type select: apply a
 * scene by id, set light power and color through a list of selector and state pairs, or start a
 * breathe, pulse or strobe effect. The light and effect paths turn each target into at most one
 * selector, and every request gets a callback whose onError maps four error codes to user
 * notifications. The executer keeps no state of its own, so newState, update and terminate do no
 * work and execute returns the state it was given.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.events.Equatable;
import io.selrera.actions.java.providers.LifxProvider;
import io.selrera.actions.java.providers.LifxProviderExecuter;
import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Notify;
import io.selrera.core.util.Pair2;
import io.selrera.settings.java.fields.ColorField;
import io.selrera.settings.java.fields.LifxEffectTypeField;
import io.selrera.settings.java.fields.LifxTypeField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.LocationGroupIdField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.settings.java.fields.ValueField;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements ActionExecuter for LifxAction with the empty ExecuterState; all work happens inside
 * execute.
 */
public class LifxActionExecuter implements ActionExecuter<LifxAction, LifxActionExecuter.ExecuterState> {
    /**
     * Empty state: nothing is carried between runs.
     */
    public static class ExecuterState {

    }

    @Override
    public ExecuterState newState(LifxAction e) {
        return new ExecuterState();
    }

    @Override
    public ExecuterState update(LifxAction e, ExecuterState state) {
        return state;
    }

    @Override
    public ExecuterState execute(LifxAction e, final ExecuterState state, Executor.Environment environment) {
        // A fresh generator per run supplies the hue for the RANDOM color mode; the other paths do
        // not use it.
        final Random random = new Random();
        // The cast requires the executer registered for LifxProvider.Type.LIFX to be a
        // LifxProviderExecuter, else a ClassCastException ends the run.
        final LifxProviderExecuter lifxProviderExecuter = (LifxProviderExecuter) Executor.getInstance().getProviderExecuter(LifxProvider.Type.LIFX);
        // The type select is compared by identity against enum constants; a value matching none of
        // SCENE, LIGHT or EFFECT sends nothing and execute just returns the state.
        if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) e.getSettings().getLifxType().getValue()).value).value == LifxTypeField.LIFX_TYPE.SCENE) {
            // The scene select value is cast straight to String, so the select must hold the
            // scene's UUID text.
            final String sceneUUID = (String) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) e.getSettings().getSceneSelection().getValue()).value).value;
            lifxProviderExecuter.setScene(sceneUUID, new LifxProviderExecuter.SetSceneCallback() {
                // Success needs no notice; only failures reach the user.
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Error error) {
                    switch (error) {
                        case UNAUTHORIZED:
                            Notify.getInstance().showNotification("LIFX", "Unauthorized");
                            break;
                        case NETWORK_ERROR:
                            Notify.getInstance().showNotification("LIFX", "Unable to connect to LIFX");
                            break;
                        case NOT_LOGGED_IN:
                            Notify.getInstance().showNotification("LIFX", "Not logged in");
                            break;
                        case HTTP_ERROR:
                            Notify.getInstance().showNotification("LIFX", "Internal LIFX error");
                            break;
                    }
                }
            });
        } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) e.getSettings().getLifxType().getValue()).value).value == LifxTypeField.LIFX_TYPE.LIGHT) {
            // The branches below add at most one pair, so a switch or color mode outside the
            // handled constants leaves the list empty and setState still runs with it.
            List<Pair2<List<LifxProviderExecuter.Selector>, LifxProviderExecuter.State>> pairs = new ArrayList<>();
            // ON and TOGGLE share the color handling below; OFF is handled separately and ignores
            // the color mode.
            if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) e.getSettings().getSwitchMode().getValue()).value).value == SwitchField.SWITCH_MODE.ON || ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) e.getSettings().getSwitchMode().getValue()).value).value == SwitchField.SWITCH_MODE.TOGGLE) {
                // Only ON and TOGGLE reach here, so any value that is not ON is taken as TOGGLE.
                LifxProviderExecuter.State.Power power = ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) e.getSettings().getSwitchMode().getValue()).value).value == SwitchField.SWITCH_MODE.ON ? LifxProviderExecuter.State.Power.ON : LifxProviderExecuter.State.Power.TOGGLE;
                // RANDOM picks a hue, CHOOSE copies the chosen color, and KEEP sends only the
                // power with the second flag set and zero color values.
                if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) e.getSettings().getColorMode().getValue()).value).value == LightColorModeField.COLOR_MODE.RANDOM) {
                    List<LifxProviderExecuter.Selector> lifxSelectors = new ArrayList<>();
                    for (LocationGroupIdField.LocationGroupIdValue v : e.getSettings().getLightTarget().getValue().selected) {
                        // Each target gives at most one selector, preferring its id, then its
                        // group id, then its location id; a target with all three null is skipped,
                        // and an empty target list still produces a pair with no selectors.
                        if (v.id != null) {
                            lifxSelectors.add(LifxProviderExecuter.Selector.ofId(v.id));
                        } else if (v.groupId != null) {
                            lifxSelectors.add(LifxProviderExecuter.Selector.ofGroupId(v.groupId));
                        } else if (v.locationId != null) {
                            lifxSelectors.add(LifxProviderExecuter.Selector.ofLocationId(v.locationId));
                        }
                    }

                    // Arguments follow the order of the CHOOSE branch: white false, kelvin 0, a
                    // hue from 0 up to but not including 360, saturation 1 and brightness from the
                    // random color field, which must box a Double. For example nextFloat 0.25
                    // gives hue 90.
                    pairs.add(new Pair2<List<LifxProviderExecuter.Selector>, LifxProviderExecuter.State>(lifxSelectors, new LifxProviderExecuter.State(power, false, false, 0, random.nextFloat() * 360.0f, 1, ((Double) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) e.getSettings().getRandomColor().getValue()).value).value).floatValue())));
                } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) e.getSettings().getColorMode().getValue()).value).value == LightColorModeField.COLOR_MODE.CHOOSE) {
                    List<LifxProviderExecuter.Selector> lifxSelectors = new ArrayList<>();
                    for (LocationGroupIdField.LocationGroupIdValue v : e.getSettings().getLightTarget().getValue().selected) {
                        if (v.id != null) {
                            lifxSelectors.add(LifxProviderExecuter.Selector.ofId(v.id));
                        } else if (v.groupId != null) {
                            lifxSelectors.add(LifxProviderExecuter.Selector.ofGroupId(v.groupId));
                        } else if (v.locationId != null) {
                            lifxSelectors.add(LifxProviderExecuter.Selector.ofLocationId(v.locationId));
                        }
                    }
                    // The chosen ColorState's white flag, kelvin, hue, saturation and brightness
                    // are passed in that order after the power and a false second flag.
                    pairs.add(new Pair2<List<LifxProviderExecuter.Selector>, LifxProviderExecuter.State>(lifxSelectors, new LifxProviderExecuter.State(power, false, ((ColorField.ColorState) e.getSettings().getChosenColor().getValue()).white, ((ColorField.ColorState) e.getSettings().getChosenColor().getValue()).kelvin, ((ColorField.ColorState) e.getSettings().getChosenColor().getValue()).hue, ((ColorField.ColorState) e.getSettings().getChosenColor().getValue()).saturation, ((ColorField.ColorState) e.getSettings().getChosenColor().getValue()).brightness)));
                } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) e.getSettings().getColorMode().getValue()).value).value == LightColorModeField.COLOR_MODE.KEEP) {
                    List<LifxProviderExecuter.Selector> lifxSelectors = new ArrayList<>();
                    for (LocationGroupIdField.LocationGroupIdValue v : e.getSettings().getLightTarget().getValue().selected) {
                        if (v.id != null) {
                            lifxSelectors.add(LifxProviderExecuter.Selector.ofId(v.id));
                        } else if (v.groupId != null) {
                            lifxSelectors.add(LifxProviderExecuter.Selector.ofGroupId(v.groupId));
                        } else if (v.locationId != null) {
                            lifxSelectors.add(LifxProviderExecuter.Selector.ofLocationId(v.locationId));
                        }
                    }
                    // The second argument is true only here; apart from the power value, this is
                    // the one difference from the state the OFF branch builds.
                    pairs.add(new Pair2<List<LifxProviderExecuter.Selector>, LifxProviderExecuter.State>(lifxSelectors, new LifxProviderExecuter.State(power, true, false, 0, 0, 0, 0)));
                }
            } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) e.getSettings().getSwitchMode().getValue()).value).value == SwitchField.SWITCH_MODE.OFF) {
                // Same selector rule as above, built from the same target list.
                List<LifxProviderExecuter.Selector> lifxSelectors = new ArrayList<>();
                for (LocationGroupIdField.LocationGroupIdValue v : e.getSettings().getLightTarget().getValue().selected) {
                    if (v.id != null) {
                        lifxSelectors.add(LifxProviderExecuter.Selector.ofId(v.id));
                    } else if (v.groupId != null) {
                        lifxSelectors.add(LifxProviderExecuter.Selector.ofGroupId(v.groupId));
                    } else if (v.locationId != null) {
                        lifxSelectors.add(LifxProviderExecuter.Selector.ofLocationId(v.locationId));
                    }
                }
                // Power OFF with both flags false and every color value zero.
                pairs.add(new Pair2<List<LifxProviderExecuter.Selector>, LifxProviderExecuter.State>(lifxSelectors, new LifxProviderExecuter.State(LifxProviderExecuter.State.Power.OFF, false, false, 0, 0, 0, 0)));
            }

            // All pairs go in one call; its callback reports failures with the same four messages
            // as the scene path.
            lifxProviderExecuter.setState(pairs, new LifxProviderExecuter.SetStateCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Error error) {
                    switch (error) {
                        case UNAUTHORIZED:
                            Notify.getInstance().showNotification("LIFX", "Unauthorized");
                            break;
                        case NETWORK_ERROR:
                            Notify.getInstance().showNotification("LIFX", "Unable to connect to LIFX");
                            break;
                        case NOT_LOGGED_IN:
                            Notify.getInstance().showNotification("LIFX", "Not logged in");
                            break;
                        case HTTP_ERROR:
                            Notify.getInstance().showNotification("LIFX", "Internal LIFX error");
                            break;
                    }
                }
            });
        } else if (((Equatable.ScalarValue) ((SelectField.SelectFieldValue) e.getSettings().getLifxType().getValue()).value).value == LifxTypeField.LIFX_TYPE.EFFECT) {
            // The cast requires the select to hold a LIFX_EFFECT_TYPE; a type other than BREATHE,
            // PULSE or STROBE builds selectors and then starts nothing.
            LifxEffectTypeField.LIFX_EFFECT_TYPE effectType = (LifxEffectTypeField.LIFX_EFFECT_TYPE) ((Equatable.ScalarValue) ((SelectField.SelectFieldValue) e.getSettings().getEffectType().getValue()).value).value;

            // Selectors are built once and shared by whichever effect starts below, with the same
            // id, group, location preference.
            List<LifxProviderExecuter.Selector> lifxSelectors = new ArrayList<>();
            for (LocationGroupIdField.LocationGroupIdValue v : e.getSettings().getLightTarget().getValue().selected) {
                if (v.id != null) {
                    lifxSelectors.add(LifxProviderExecuter.Selector.ofId(v.id));
                } else if (v.groupId != null) {
                    lifxSelectors.add(LifxProviderExecuter.Selector.ofGroupId(v.groupId));
                } else if (v.locationId != null) {
                    lifxSelectors.add(LifxProviderExecuter.Selector.ofLocationId(v.locationId));
                }
            }

            if (effectType == LifxEffectTypeField.LIFX_EFFECT_TYPE.BREATHE || effectType == LifxEffectTypeField.LIFX_EFFECT_TYPE.PULSE) {
                // For each end color exactly one array is filled: a white color gives kelvin and
                // brightness, any other gives hue, saturation and brightness, and the unused array
                // stays null. For example a white color A at 3500 kelvin and brightness 0.8 yields
                // fromKelvin {3500, 0.8} and fromColor null.
                boolean fromWhite = e.getSettings().getEffectColorA().getValue().white;
                float[] fromColor = null;
                float[] fromKelvin = null;
                if (fromWhite) {
                    fromKelvin = new float[]{e.getSettings().getEffectColorA().getValue().kelvin, e.getSettings().getEffectColorA().getValue().brightness};
                } else {
                    fromColor = new float[]{e.getSettings().getEffectColorA().getValue().hue, e.getSettings().getEffectColorA().getValue().saturation, e.getSettings().getEffectColorA().getValue().brightness};
                }

                // Color B follows the same rule, giving either toKelvin or toColor.
                boolean toWhite = e.getSettings().getEffectColorB().getValue().white;
                float[] toColor = null;
                float[] toKelvin = null;
                if (toWhite) {
                    toKelvin = new float[]{e.getSettings().getEffectColorB().getValue().kelvin, e.getSettings().getEffectColorB().getValue().brightness};
                } else {
                    toColor = new float[]{e.getSettings().getEffectColorB().getValue().hue, e.getSettings().getEffectColorB().getValue().saturation, e.getSettings().getEffectColorB().getValue().brightness};
                }

                if (effectType == LifxEffectTypeField.LIFX_EFFECT_TYPE.BREATHE) {
                    // Breathe and pulse take the same arguments: the white flags read again from
                    // the settings, then the cycle value, which must box a Double, and the effect
                    // value, which must box an Integer, else the casts throw.
                    lifxProviderExecuter.startBreatheEffect(lifxSelectors, e.getSettings().getEffectColorA().getValue().white, fromColor, fromKelvin, e.getSettings().getEffectColorB().getValue().white, toColor, toKelvin,
                            (Double) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) e.getSettings().getEffectCycle().getValue()).value).value, (Integer) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) e.getSettings().getEffectValue().getValue()).value).value, new LifxProviderExecuter.StartBreatheEffectCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Error error) {
                            switch (error) {
                                case UNAUTHORIZED:
                                    Notify.getInstance().showNotification("LIFX", "Unauthorized");
                                    break;
                                case NETWORK_ERROR:
                                    Notify.getInstance().showNotification("LIFX", "Unable to connect to LIFX");
                                    break;
                                case NOT_LOGGED_IN:
                                    Notify.getInstance().showNotification("LIFX", "Not logged in");
                                    break;
                                case HTTP_ERROR:
                                    Notify.getInstance().showNotification("LIFX", "Internal LIFX error");
                                    break;
                            }
                        }
                    });
                } else {
                    // Pulse differs from breathe only in the provider method and callback type;
                    // errors map to the same notifications.
                    lifxProviderExecuter.startPulseEffect(lifxSelectors, e.getSettings().getEffectColorA().getValue().white, fromColor, fromKelvin, e.getSettings().getEffectColorB().getValue().white, toColor, toKelvin,
                            (Double) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) e.getSettings().getEffectCycle().getValue()).value).value, (Integer) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) e.getSettings().getEffectValue().getValue()).value).value, new LifxProviderExecuter.StartPulseEffectCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Error error) {
                            switch (error) {
                                case UNAUTHORIZED:
                                    Notify.getInstance().showNotification("LIFX", "Unauthorized");
                                    break;
                                case NETWORK_ERROR:
                                    Notify.getInstance().showNotification("LIFX", "Unable to connect to LIFX");
                                    break;
                                case NOT_LOGGED_IN:
                                    Notify.getInstance().showNotification("LIFX", "Not logged in");
                                    break;
                                case HTTP_ERROR:
                                    Notify.getInstance().showNotification("LIFX", "Internal LIFX error");
                                    break;
                            }
                        }
                    });
                }
            } else if (effectType == LifxEffectTypeField.LIFX_EFFECT_TYPE.STROBE) {
                // Strobe needs no colors: only the targets and the effect value, which must box an
                // Integer.
                lifxProviderExecuter.startStrobeEffect(lifxSelectors, (Integer) ((Equatable.ValueBox) ((ValueField.ValueFieldValue) e.getSettings().getEffectValue().getValue()).value).value, new LifxProviderExecuter.StartStrobeEffectCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Error error) {
                        switch (error) {
                            case UNAUTHORIZED:
                                Notify.getInstance().showNotification("LIFX", "Unauthorized");
                                break;
                            case NETWORK_ERROR:
                                Notify.getInstance().showNotification("LIFX", "Unable to connect to LIFX");
                                break;
                            case NOT_LOGGED_IN:
                                Notify.getInstance().showNotification("LIFX", "Not logged in");
                                break;
                            case HTTP_ERROR:
                                Notify.getInstance().showNotification("LIFX", "Internal LIFX error");
                                break;
                        }
                    }
                });
            }
        }

        // The state comes back unchanged whether or not a request was started, since results are
        // reported only through the callbacks.
        return state;
    }

    @Override
    public void terminate(ExecuterState state) {

    }

    @Override
    public Manager.Entity.Kind getType() {
        return LifxAction.Type.LIFX;
    }
}
