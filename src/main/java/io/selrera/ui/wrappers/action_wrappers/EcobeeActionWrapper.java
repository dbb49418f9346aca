/*
 * Describes the thermostat control action for the UI, pairing the ECOBEE kind with an
 * EcobeeThermostatAction settings object and naming the ECOBEE provider as required.
 * getFieldWrappers builds seven field wrappers over the settings' fields. It wires one shared
 * visibility task to the program type, alter action and hold mode fields, so a change to any of
 * them re-decides which dependent fields are shown. getCustomDescription reads the program type,
 * alter action, climate and fan mode values to build an English summary. All texts are hard-coded
 * English, while drawables come from the application held by the Android singleton.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.EcobeeAction;
import io.selrera.actions.java.providers.EcobeeProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.EcobeeThermostatAction;
import io.selrera.settings.java.fields.EcobeeActionField;
import io.selrera.settings.java.fields.EcobeeAlterActionField;
import io.selrera.settings.java.fields.EcobeeClimateField;
import io.selrera.settings.java.fields.EcobeeFanModeField;
import io.selrera.settings.java.fields.EcobeeHoldModeField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.EcobeeActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.EcobeeAlterActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.EcobeeClimateFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.EcobeeDeviceFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.EcobeeFanModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.EcobeeHoldModeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class EcobeeActionWrapper extends ActionWrapperAdapter<EcobeeThermostatAction> {

    @Override
    public Manager.Entity.Kind getType() {
        return EcobeeAction.Type.ECOBEE;
    }

    @Override
    public EcobeeThermostatAction defaultSettings() {
        return new EcobeeThermostatAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // A new set on every call, holding only the string form of the provider type.
        return new HashSet<>(Arrays.asList(EcobeeProvider.Type.ECOBEE.toString()));
    }

    @Override
    public String getDescription() {
        return "Control your ecobee thermostat";
    }

    @Override
    public String getName() {
        return "ecobee";
    }


    /**
     * Builds the summary from the current values. For example, SET with CLIMATE and AWAY gives
     * "Set climate to away", and any program type other than SET gives "Resume schedule".
     */
    @Override
    public String getCustomDescription(EcobeeThermostatAction settings) {
        String description = "";
        // Hold mode and hold hours never affect the text; only program type, alter action, climate
        // and fan mode are read.
        if (settings.getEcobeeAction().getValue().value.value == EcobeeActionField.EcobeeAction.SET) {
            if (settings.getAlterAction().getValue().value.value == EcobeeAlterActionField.EcobeeAlterAction.CLIMATE) {
                description += "Set climate to ";

                // A climate other than home, away or sleep leaves the text as "Set climate to "
                // with a trailing space.
                if (settings.getClimate().getValue().value.value == EcobeeClimateField.Climate.HOME) {
                    description += "home";
                } else if (settings.getClimate().getValue().value.value == EcobeeClimateField.Climate.AWAY) {
                    description += "away";
                } else if (settings.getClimate().getValue().value.value == EcobeeClimateField.Climate.SLEEP) {
                    description += "sleep";
                }

            } else if (settings.getFanMode().getValue().value.value == EcobeeFanModeField.FanMode.ON) {
                description += "Turn on fan";
            } else {
                // Reached for any fan mode other than ON whenever the alter action is not CLIMATE.
                description += "Set fan to auto mode";
            }
        } else {
            description += "Resume schedule";
        }

        return description;
    }

    @Override
    public CharSequence getReadMoreText() {
        return "Ecobee makes wi-fi enabled smart thermostats for residential and commercial applications that are intuitive to use and beautiful to look at. The company helps you maximize comfort and savings without compromising your lifestyle.";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_ecobee_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_ecobee_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_ecobee_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // Parsed from the hex string on every call.
        return Color.parseColor("#63bf80");
    }

    @Override
    public List<ActionCategory> getCategories() {
        // Arrays.asList gives a fixed-size one-element list.
        return Arrays.asList(ActionCategory.HOME_AUTOMATION);
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(EcobeeThermostatAction settings) {
        // The wrappers are held in locals so the visibility task and the three listeners below can
        // capture them; Java allows this because the locals are effectively final.
        EcobeeActionFieldWrapper programTypeFieldWrapper = new EcobeeActionFieldWrapper(settings.getEcobeeAction(), "Program Type", null);
        EcobeeAlterActionFieldWrapper actionFieldWrapper = new EcobeeAlterActionFieldWrapper(settings.getAlterAction(), "Action", null);
        EcobeeFanModeFieldWrapper fanModeFieldWrapper = new EcobeeFanModeFieldWrapper(settings.getFanMode(), "Fan mode", null);
        EcobeeClimateFieldWrapper climateFieldWrapper = new EcobeeClimateFieldWrapper(settings.getClimate(), "Climate", null);
        EcobeeHoldModeFieldWrapper holdModeFieldWrapper = new EcobeeHoldModeFieldWrapper(settings.getHoldMode(), "Time", null);
        // The hours field, which the visibility task shows only when the hold mode is HOURS.
        IntegerRangeFieldWrapper holdHoursFieldWrapper = new IntegerRangeFieldWrapper(settings.getHoldHours(), "Hours", null, 0, null);
        EcobeeDeviceFieldWrapper deviceFieldWrapper = new EcobeeDeviceFieldWrapper(settings.getThermostat(), "Thermostat", null);

        // Shows only the fields that apply to the chosen program type and action
        Android.ServiceTask refreshAttributesTask = new Android.ServiceTask() {
            @Override
            public void run() {
                // An invalid program type, or any program type other than SET, hides all five
                // dependent fields. The device and program type wrappers are never changed here.
                if (programTypeFieldWrapper.getField().isValid()) {
                    if (programTypeFieldWrapper.getField().getValue().value.value == EcobeeActionField.EcobeeAction.SET) {
                        actionFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);

                        // When the alter action is invalid, or is neither CLIMATE nor FAN, the
                        // climate, fan, hold mode and hours fields keep whatever visibility the
                        // previous run left them with.
                        if (actionFieldWrapper.getField().isValid()) {
                            if (actionFieldWrapper.getField().getValue().value.value == EcobeeAlterActionField.EcobeeAlterAction.CLIMATE) {
                                climateFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                                fanModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                                holdModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);

                                // isValid is checked first, so the short-circuit && never reads
                                // the value of an invalid hold mode, and any other mode hides the
                                // hours field. For example, CLIMATE with hold mode HOURS shows the
                                // climate, hold mode and hours fields.
                                if (holdModeFieldWrapper.getField().isValid()
                                        && holdModeFieldWrapper.getField().getValue().value.value == EcobeeHoldModeField.EcobeeHoldMode.HOURS) {
                                    holdHoursFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                                } else {
                                    holdHoursFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                                }
                            } else if (actionFieldWrapper.getField().getValue().value.value == EcobeeAlterActionField.EcobeeAlterAction.FAN) {
                                // The fan branch mirrors the climate branch, with climate hidden
                                // and fan mode shown; the hours rule is the same.
                                climateFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                                fanModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                                holdModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);

                                if (holdModeFieldWrapper.getField().isValid()
                                        && holdModeFieldWrapper.getField().getValue().value.value == EcobeeHoldModeField.EcobeeHoldMode.HOURS) {
                                    holdHoursFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                                } else {
                                    holdHoursFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                                }
                            }
                        }
                    } else {
                        actionFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        climateFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        fanModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        holdModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        holdHoursFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    }
                } else {
                    actionFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    climateFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    fanModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    holdModeFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    holdHoursFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                }
            }
        };

        // Each of the three bound fields reruns the whole visibility pass from its link callback.
        // The result therefore depends only on the current values, not on which field changed.
        programTypeFieldWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeActionField.EcobeeAction>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeActionField.EcobeeAction>>> connectable) {
                refreshAttributesTask.run();
            }

            @Override
            public String getKey() {
                // All three listeners return this same key, each on a different field.
                return "EcobeeActionWrapper.setupFields";
            }
        });

        actionFieldWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeAlterActionField.EcobeeAlterAction>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeAlterActionField.EcobeeAlterAction>>> connectable) {
                refreshAttributesTask.run();
            }

            @Override
            public String getKey() {
                return "EcobeeActionWrapper.setupFields";
            }
        });

        holdModeFieldWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeHoldModeField.EcobeeHoldMode>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<EcobeeHoldModeField.EcobeeHoldMode>>> connectable) {
                refreshAttributesTask.run();
            }

            @Override
            public String getKey() {
                return "EcobeeActionWrapper.setupFields";
            }
        });

        // Runs once now, so the initial visibility matches the settings' stored values before any
        // field calls back.
        refreshAttributesTask.run();

        // The display order differs from the construction order: the device wrapper comes first,
        // and fan mode comes ahead of climate.
        return Arrays.asList(deviceFieldWrapper, programTypeFieldWrapper, actionFieldWrapper, fanModeFieldWrapper, climateFieldWrapper, holdModeFieldWrapper, holdHoursFieldWrapper);
    }

    @Override
    public long getReleaseDate() {
        // Midnight in the device's default time zone, so the millisecond value varies with that
        // zone.
        return new DateTime(2016, 12, 12, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 800;
    }
}
