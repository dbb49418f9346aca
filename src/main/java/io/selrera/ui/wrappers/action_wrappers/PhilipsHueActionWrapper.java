/*
 * Describes a lighting action to the UI: fixed metadata read from application resources, a
 * one-line summary built from the saved settings, and an editable form. getFieldWrappers builds
 * twelve field wrappers, eleven over settings fields and one over a local group field, plus a
 * shared updateFields task. That task passes the chosen bridge and group down to the scene
 * pickers, then shows or hides wrappers by type, switch mode and color mode. It runs once before
 * the list is returned and again whenever the type, bridge, group, switch-mode or color-mode field
 * changes. A change to either scene field clears the other when the other holds a valid value.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.PhilipsHueAction;
import io.selrera.actions.java.providers.PhilipsHueProvider;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.events.Equatable;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.PhilipsHueActionSettings;
import io.selrera.settings.java.fields.BridgeField;
import io.selrera.settings.java.fields.BridgeMacGroupField;
import io.selrera.settings.java.fields.BridgeMacSceneField;
import io.selrera.settings.java.fields.BridgeSceneField;
import io.selrera.settings.java.fields.LightColorModeField;
import io.selrera.settings.java.fields.PhilipsHueTypeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.RangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LightColorFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LightColorModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.HueLightFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.BridgeGroupFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PhilipsHueOtherActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.BridgeMacGroupFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.BridgeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.BridgeSceneFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PhilipsHueLightWrapper;
import io.selrera.ui.wrappers.field_wrappers.PhilipsHueTypeWrapper;
import io.selrera.ui.wrappers.field_wrappers.SwitchFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * The type argument ties every settings-taking method here to PhilipsHueActionSettings, so
 * defaultSettings and the form work on the same field set.
 */
public class PhilipsHueActionWrapper extends ActionWrapperAdapter<PhilipsHueActionSettings> {

    /**
     * Kind key that links this UI wrapper to the action type it describes.
     */
    @Override
    public Manager.Entity.Kind getType() {
        return PhilipsHueAction.Type.PHILIPS_HUE;
    }

    @Override
    public PhilipsHueActionSettings defaultSettings() {
        return new PhilipsHueActionSettings();
    }

    /**
     * One-element set holding the provider type's string form; the action needs that provider. A
     * new set is built on every call.
     */
    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>(Arrays.asList(PhilipsHueProvider.Type.PHILIPS_HUE.toString()));
    }

    /**
     * Resolved through the application context at call time, so it follows the current locale.
     */
    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_philips_hue_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_philips_hue_description);
    }

    /**
     * Builds the summary by string concatenation with no separator. For example, LIGHT with ON and
     * CHOOSE yields the ON text followed directly by the CHOOSE text. It reads the selected type,
     * switch and color values directly, so it expects them to be set.
     */
    @Override
    public String getCustomDescription(final PhilipsHueActionSettings settings) {
        // LIGHT and GROUP share one summary path, so the text does not say whether a single light
        // or a group is targeted.
        if (settings.getHueType().getValue().value.value == PhilipsHueTypeField.PHILIPS_HUE_TYPE.LIGHT || settings.getHueType().getValue().value.value == PhilipsHueTypeField.PHILIPS_HUE_TYPE.GROUP) {
            String switchMode = "";
            String colorMode = "";
            // ON and TOGGLE both append a color-mode text, and their nested checks are the same.
            if (settings.getSwitchMode().getValue().value.value == SwitchField.SWITCH_MODE.ON) {
                switchMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_on);
                if (settings.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.KEEP) {
                    colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_keep);
                } else if (settings.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE) {
                    colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_choose);
                } else if (settings.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM) {
                    colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_random);
                }
            } else if (settings.getSwitchMode().getValue().value.value == SwitchField.SWITCH_MODE.OFF) {
                switchMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_off);
            } else if (settings.getSwitchMode().getValue().value.value == SwitchField.SWITCH_MODE.TOGGLE) {
                switchMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_mode_toggle);
                if (settings.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.KEEP) {
                    colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_keep);
                } else if (settings.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.CHOOSE) {
                    colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_choose);
                } else if (settings.getColorMode().getValue().value.value == LightColorModeField.COLOR_MODE.RANDOM) {
                    colorMode = Android.getInstance().getApplication().getResources().getString(R.string.action_philips_hue_color_mode_random);
                }
            } else if (settings.getSwitchMode().getValue().value.value == SwitchField.SWITCH_MODE.OTHER) {
                switchMode = "Send alert to light(s)";
            }
            // If the switch mode matches no branch, both parts stay empty and the result is "".
            return switchMode + colorMode;
        } else if (settings.getHueType().getValue().value.value == PhilipsHueTypeField.PHILIPS_HUE_TYPE.SCENE) {
            return "Set scene";
        } else {
            return "";
        }
    }

    /**
     * getText rather than getString keeps any styling spans in the resource, which is why the
     * return type is CharSequence.
     */
    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_philips_hue_read_more_text);
    }

    /**
     * The icon, small icon and header image are all loaded from application resources through
     * ContextCompat.
     */
    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_philips_hue_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_philips_hue_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_philips_hue_image);
    }

    /**
     * Fixed black gradient, not read from a color resource as some other wrappers do.
     */
    @Override
    public int getHeaderGradientColor() {
        return Color.BLACK;
    }

    /**
     * Each call builds new wrappers and binds new listeners onto the given settings fields. The
     * returned wrappers, the listeners and updateFields all share the locals declared below.
     */
    @Override
    public List<FieldWrapper> getFieldWrappers(final PhilipsHueActionSettings settings) {


        final PhilipsHueTypeWrapper typeFieldWrapper = new PhilipsHueTypeWrapper(settings.getHueType(), "Type", null);
        final SwitchFieldWrapper switchModeFieldWrapper = new SwitchFieldWrapper(settings.getSwitchMode(), Android.getInstance().getApplication().getResources().getString(R.string.settings_lifx_mode_label), null, true);
        final LightColorModeFieldWrapper colorModeFieldWrapper = new LightColorModeFieldWrapper(settings.getColorMode(), Android.getInstance().getApplication().getResources().getString(R.string.settings_lifx_color_mode_label), null);
        final LightColorFieldWrapper colorFieldWrapper = new LightColorFieldWrapper(settings.getChosenColor(), Android.getInstance().getApplication().getString(R.string.settings_philips_hue_color_label), null);
        // Slider bounded from 0 to 1 over the random-color setting. updateFields shows it only
        // when the color mode is RANDOM.
        final RangeFieldWrapper brightness = new RangeFieldWrapper(settings.getRandomColor(), Android.getInstance().getApplication().getResources().getString(R.string.settings_lifx_brightness_label), null, 0d, 1d);

        final HueLightFieldWrapper lightFieldWrapper = new HueLightFieldWrapper(settings.getHueLight(), Android.getInstance().getApplication().getString(R.string.settings_philips_hue_lights_label), null);
        final BridgeGroupFieldWrapper groupFieldWrapper = new BridgeGroupFieldWrapper(settings.getHueGroup(), "Philips Hue groups", null);
        final PhilipsHueOtherActionFieldWrapper otherFieldWrapper = new PhilipsHueOtherActionFieldWrapper(settings.getHueOtherAction(), "Other", null);

        // The same object as settings.getHueScene(). updateFields reads the bridge from it, and
        // the listener below re-runs the cascade when it changes.
        final BridgeField bridgeField = settings.getHueScene();
        // Created here rather than taken from settings. It exists only for this form and narrows
        // the new-scene list by group.
        final BridgeMacGroupField groupField = new BridgeMacGroupField();

        final BridgeFieldWrapper sceneSelectWrapper = new BridgeFieldWrapper(bridgeField, "Hub", null);
        final BridgeMacGroupFieldWrapper groupSelectWrapper = new BridgeMacGroupFieldWrapper(groupField, "Group", null);
        final PhilipsHueLightWrapper sceneNewSelectWrapper = new PhilipsHueLightWrapper(settings.getHueSceneA(), "Scene", null);
        final BridgeSceneFieldWrapper sceneOldSelectWrapper = new BridgeSceneFieldWrapper(settings.getHueSceneB(), "Old Scene", null);

        // Shared refresh task. It first pushes the bridge id into the group picker and the bridge
        // and group ids into both scene pickers, refreshing each one's options. It then sets
        // visibility. The cascade runs on every call, whatever the type.
        final Runnable updateFields = new Android.ServiceTask() {

            public void run() {
                // With no bridge chosen, bridgeId stays null and the group picker is refreshed for
                // no bridge.
                String bridgeId = null;
                BridgeField.BridgeValue bridgeValue = bridgeField.getValue().value;
                if (bridgeValue != null) {
                    bridgeId = bridgeValue.bridgeId;
                }
                groupSelectWrapper.setValue(bridgeId);
                groupSelectWrapper.refreshOptions();

                // Read after the group picker has been refreshed for the current bridge, so the
                // group id comes from the group field's value after that refresh.
                BridgeMacGroupField.BridgeMacGroupValue groupValue = groupField.getValue().value;
                String groupId = null;
                if (groupValue != null) {
                    groupId = groupValue.groupId;
                }
                // The new-scene picker is scoped by both bridge and group, while the old-scene
                // picker below is scoped by bridge only.
                sceneNewSelectWrapper.setValue(new PhilipsHueLightWrapper.LightSelection(bridgeId, groupId));
                sceneNewSelectWrapper.refreshOptions();

                sceneOldSelectWrapper.setValue(new BridgeSceneFieldWrapper.GroupKey(bridgeId));
                sceneOldSelectWrapper.refreshOptions();

                // The type is null-checked here, so a form with no type selected does not fail.
                final Equatable.ScalarValue<PhilipsHueTypeField.PHILIPS_HUE_TYPE> hueTypeValue = settings.getHueType().getValue().value;
                final PhilipsHueTypeField.PHILIPS_HUE_TYPE hueType = hueTypeValue != null ? hueTypeValue.value : null;
                // With no type, every wrapper except the type selector is hidden, so the user must
                // pick a type first.
                if (hueType == null) {
                    lightFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    switchModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    brightness.setVisibility(ModifyVisibility.Visibility.GONE);
                    sceneSelectWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    sceneNewSelectWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    sceneOldSelectWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    groupSelectWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    groupFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    otherFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                } else if (hueType == PhilipsHueTypeField.PHILIPS_HUE_TYPE.LIGHT || hueType == PhilipsHueTypeField.PHILIPS_HUE_TYPE.GROUP) {
                    sceneSelectWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    sceneNewSelectWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    sceneOldSelectWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    groupSelectWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    groupFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);

                    if (hueType == PhilipsHueTypeField.PHILIPS_HUE_TYPE.LIGHT) {
                        lightFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        groupFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    } else {
                        groupFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        lightFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    }
                    switchModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);

                    Equatable.ScalarValue<SwitchField.SWITCH_MODE> switchModeValue = settings.getSwitchMode().getValue().value;
                    SwitchField.SWITCH_MODE switchMode = switchModeValue != null ? switchModeValue.value : null;
                    // With no switch mode yet, only the color-mode selector is shown among the
                    // color controls.
                    if (switchMode == null) {
                        colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        brightness.setVisibility(ModifyVisibility.Visibility.GONE);
                        otherFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    } else if (switchMode == SwitchField.SWITCH_MODE.OFF) {
                        colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        brightness.setVisibility(ModifyVisibility.Visibility.GONE);
                        otherFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    } else if (switchMode == SwitchField.SWITCH_MODE.OTHER) {
                        colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        brightness.setVisibility(ModifyVisibility.Visibility.GONE);
                        otherFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    } else {
                        otherFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);

                        Equatable.ScalarValue<LightColorModeField.COLOR_MODE> colorModeValue = settings.getColorMode().getValue().value;
                        LightColorModeField.COLOR_MODE colorMode = colorModeValue != null ? colorModeValue.value : null;
                        if (colorMode == null) {
                            colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                            brightness.setVisibility(ModifyVisibility.Visibility.GONE);
                        } else if (colorMode == LightColorModeField.COLOR_MODE.KEEP) {
                            colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                            brightness.setVisibility(ModifyVisibility.Visibility.GONE);
                        } else if (colorMode == LightColorModeField.COLOR_MODE.CHOOSE) {
                            colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            brightness.setVisibility(ModifyVisibility.Visibility.GONE);
                        } else if (colorMode == LightColorModeField.COLOR_MODE.RANDOM) {
                            colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                            brightness.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        }
                    }

                } else if (hueType == PhilipsHueTypeField.PHILIPS_HUE_TYPE.SCENE) {
                    lightFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    switchModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    colorModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    colorFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    brightness.setVisibility(ModifyVisibility.Visibility.GONE);
                    groupFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    otherFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);

                    sceneSelectWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    groupSelectWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    sceneNewSelectWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    sceneOldSelectWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                }
            }

        };

        // Run once before returning so the initial visibility and picker options match the
        // settings being edited.
        updateFields.run();

        // A type change re-runs the whole task, which switches between the light, group and scene
        // layouts.
        settings.getHueType().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<PhilipsHueTypeField.PHILIPS_HUE_TYPE>>>() {
            @Override
            public String getKey() {
                return "PhilipsHueActionWrapper.setupFields";
            }

            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<PhilipsHueTypeField.PHILIPS_HUE_TYPE>>> bindable) {
                updateFields.run();
            }
        });

        // A bridge change re-runs the cascade, so the group and both scene lists are re-filtered
        // for the new bridge.
        settings.getHueScene().bind(new Linkable<SelectField.SelectFieldValue<BridgeField.BridgeValue>>() {
            @Override
            public String getKey() {
                return "PhilipsHueActionWrapper.setupFields";
            }

            @Override
            public void link(Bindable<SelectField.SelectFieldValue<BridgeField.BridgeValue>> bridgeEntry) {
                updateFields.run();
            }
        });

        // Listens on the local group field, so choosing a group re-scopes the new-scene picker.
        groupField.bind(new Linkable<SelectField.SelectFieldValue<BridgeMacGroupField.BridgeMacGroupValue>>() {
            @Override
            public String getKey() {
                return "PhilipsHueActionWrapper.setupFields";
            }

            @Override
            public void link(Bindable<SelectField.SelectFieldValue<BridgeMacGroupField.BridgeMacGroupValue>> bridgeEntry) {
                updateFields.run();
            }
        });

        // The switch-mode and color-mode listeners only affect visibility, but they re-run the
        // whole task, cascade included.
        settings.getSwitchMode().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<SwitchField.SWITCH_MODE>>>() {
            @Override
            public String getKey() {
                return "PhilipsHueActionWrapper.setupFields";
            }

            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<SwitchField.SWITCH_MODE>>> bindable) {
                updateFields.run();
            }
        });

        settings.getColorMode().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<LightColorModeField.COLOR_MODE>>>() {
            @Override
            public String getKey() {
                return "PhilipsHueActionWrapper.setupFields";
            }

            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<LightColorModeField.COLOR_MODE>>> bindable) {
                updateFields.run();
            }
        });

        // Choosing a new-format scene clears the old-format one if it holds a valid value, then
        // refreshes that picker so it no longer shows the cleared choice.
        settings.getHueSceneA().bind(new Linkable<SelectField.SelectFieldValue<BridgeMacSceneField.BridgeIdSceneValue>>() {
            @Override
            public String getKey() {
                return "PhilipsHueActionWrapper.setupFields";
            }

            @Override
            public void link(Bindable<SelectField.SelectFieldValue<BridgeMacSceneField.BridgeIdSceneValue>> bridgeEntry) {
                if (settings.getHueSceneB().isValid()) {
                    settings.getHueSceneB().getValue().clear();
                    sceneOldSelectWrapper.refreshOptions();
                }
            }
        });

        // Mirror of the listener above: choosing an old-format scene clears a valid new-format
        // scene and refreshes its picker.
        settings.getHueSceneB().bind(new Linkable<SelectField.SelectFieldValue<BridgeSceneField.BridgeSceneValue>>() {
            @Override
            public String getKey() {
                return "PhilipsHueActionWrapper.setupFields";
            }

            @Override
            public void link(Bindable<SelectField.SelectFieldValue<BridgeSceneField.BridgeSceneValue>> bridgeEntry) {
                if (settings.getHueSceneA().isValid()) {
                    settings.getHueSceneA().getValue().clear();
                    sceneNewSelectWrapper.refreshOptions();
                }
            }
        });

        // Hidden wrappers are returned too, since visibility only controls display. Arrays.asList
        // gives a fixed-size list in this order.
        return Arrays.asList(typeFieldWrapper, lightFieldWrapper, groupFieldWrapper, switchModeFieldWrapper, colorModeFieldWrapper, colorFieldWrapper, brightness, otherFieldWrapper,
                sceneSelectWrapper, groupSelectWrapper, sceneNewSelectWrapper, sceneOldSelectWrapper);
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.HOME_AUTOMATION);
    }

    @Override
    public boolean isImproved() {
        return true;
    }

    /**
     * Built with Joda's default time zone at midnight, so the millisecond value depends on the
     * device's zone.
     */
    @Override
    public long getReleaseDate() {
        return new DateTime(2016, 10, 19, 0, 0, 0).getMillis();
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }

    /**
     * Accepts hub API version 6 and above. For example, 5 returns false and 6 returns true.
     */
    @Override
    public boolean availableForHubApiVersion(int apiVersion) {
        return apiVersion >= 6;
    }

    /**
     * Constant ordering priority, compared against other wrappers' values such as the 4500
     * returned by the phone-call wrapper.
     */
    @Override
    public int getActionPriority() {
        return 700;
    }

}
