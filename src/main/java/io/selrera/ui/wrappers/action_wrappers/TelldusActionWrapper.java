/*
 * Describes a home-automation action that declares one provider type as required. It builds six
 * editors over the settings: a type picker, a switch group (action and device) and a dimmer group
 * (action, level and device). One visibility task chooses the shown group from the selected type.
 * That task is rerun from links on both the type field and the dimmer action field.
 * getCustomDescription follows the same split, summarizing the dimmer action or the switch mode
 * together with how many devices are selected. The name, labels and dimmer texts are fixed English
 * strings, while the switch texts come from resources.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.TelldusAction;
import io.selrera.actions.java.providers.TelldusProvider;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.android.services.Android;
import io.selrera.core.android.services.Android.ServiceTask;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.TelldusActionSettings;
import io.selrera.settings.java.fields.DimmerActionField;
import io.selrera.settings.java.fields.SelectField.SelectFieldValue;
import io.selrera.settings.java.fields.SwitchField.SWITCH_MODE;
import io.selrera.settings.java.fields.TelldusTypeField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.DimmerActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeOptionWrapper;
import io.selrera.ui.wrappers.field_wrappers.SwitchFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TelldusDeviceFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TelldusFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.TelldusTypeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class TelldusActionWrapper extends ActionWrapperAdapter<TelldusActionSettings> {

    @Override
    public List<FieldWrapper> getFieldWrappers(final TelldusActionSettings settings) {
        // Labels are fixed English text. Each group has its own "Action" and "Device" editor bound
        // to a different settings field, so only one pair should be visible at a time.
        final TelldusTypeFieldWrapper typeFieldWrapper = new TelldusTypeFieldWrapper(settings.getTelldusType(), "Type", null);
        final SwitchFieldWrapper switchActionWrapper = new SwitchFieldWrapper(settings.getSwitchField(), "Action", null);
        final TelldusDeviceFieldWrapper switchDeviceWrapper = new TelldusDeviceFieldWrapper(settings.getSwitchSettingField(), "Device", null);
        final DimmerActionFieldWrapper dimmerActionFieldWrapper = new DimmerActionFieldWrapper(settings.getDimmerActionField(), "Action", null);
        // The level editor accepts 0 through 255.
        final IntegerRangeOptionWrapper levelWrapper = new IntegerRangeOptionWrapper(settings.getLevelField(), "Level", null, 0, 255);
        final TelldusFieldWrapper dimmerDeviceWrapper = new TelldusFieldWrapper(settings.getDimmerStepField(), "Device", null);

        // Shows only the fields that belong to the selected device type; the level only for "set".
        final ServiceTask visibilityUpdate = new ServiceTask() {
            @Override
            public void run() {
                // Until the type field is valid, every editor except the type picker is hidden.
                if (!settings.getTelldusType().isValid()) {
                    switchActionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    switchDeviceWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    dimmerActionFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    levelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    dimmerDeviceWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                } else if (settings.getTelldusType().getValue().value.value == TelldusTypeField.TelldusType.SWITCH) {
                    switchActionWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    switchDeviceWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    dimmerActionFieldWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    levelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    dimmerDeviceWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                } else {
                    // Any valid type other than SWITCH is treated as a dimmer here, so another
                    // type value would land in this branch unless it gets its own case.
                    switchActionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    switchDeviceWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    dimmerActionFieldWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    // The level is shown only when the dimmer action is valid and equals SET. For
                    // example, changing the action from SET to UP hides the level on the next run.
                    if (dimmerActionFieldWrapper.getField().isValid() && dimmerActionFieldWrapper.getField().getValue().value.value == DimmerActionField.DimmerAction.SET) {
                        levelWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    } else {
                        levelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    }
                    dimmerDeviceWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                }
            }
        };

        // Reruns the visibility task when the type field calls this link, so changing the type
        // swaps the switch and dimmer groups.
        typeFieldWrapper.getField().bind(new Linkable<SelectFieldValue<ScalarValue<TelldusTypeField.TelldusType>>>() {
            @Override
            public void link(Bindable<SelectFieldValue<ScalarValue<TelldusTypeField.TelldusType>>> bindable) {
                visibilityUpdate.run();
            }

            @Override
            public String getKey() {
                return "TelldusActionWrapper.setupFields";
            }
        });

        // The dimmer action needs its own link because it alone decides whether the level is
        // shown. Both links return the same key string.
        dimmerActionFieldWrapper.getField().bind(new Linkable<SelectFieldValue<ScalarValue<DimmerActionField.DimmerAction>>>() {
            @Override
            public void link(Bindable<SelectFieldValue<ScalarValue<DimmerActionField.DimmerAction>>> bindable) {
                visibilityUpdate.run();
            }

            @Override
            public String getKey() {
                return "TelldusActionWrapper.setupFields";
            }
        });

        // Runs once after both links are bound so the initial view matches the saved settings.
        visibilityUpdate.run();

        // Arrays.asList gives a fixed-size list: the type picker first, then the two switch
        // editors, then the three dimmer editors.
        return Arrays.<FieldWrapper>asList(typeFieldWrapper, switchActionWrapper, switchDeviceWrapper, dimmerActionFieldWrapper, levelWrapper, dimmerDeviceWrapper);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return TelldusAction.Type.TELLDUS;
    }

    @Override
    public TelldusActionSettings defaultSettings() {
        return new TelldusActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // The only required provider is the string form of this provider type.
        return new HashSet<>(Arrays.asList(TelldusProvider.Type.TELLDUS.toString()));
    }

    @Override
    public String getName() {
        return "Telldus";
    }

    @Override
    public String getDescription() {
        return "Amazing smart devices";
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }

    @Override
    public String getCustomDescription(TelldusActionSettings actionSettings) {
        // Only DIMMER takes this branch; every other type, including SWITCH, falls through to the
        // switch summary below.
        if (actionSettings.getTelldusType().getValue().value.value == TelldusTypeField.TelldusType.DIMMER) {
            String result = "";
            final DimmerActionField.DimmerAction value = actionSettings.getDimmerActionField().getValue().value.value;
            switch (value) {
                case SET: result = "Set brightness to "; break;
                case UP: result = "Increase brightness on "; break;
                case DOWN: result = "Decrease brightness on "; break;
            }
            // More than one selected dimmer gives the plural ending. For example, UP with three
            // dimmers selected reads "Increase brightness on multiple dimmers", while zero or one
            // selected reads "... one dimmer".
            result += actionSettings.getDimmerStepField().getValue().selected.size() > 1 ? "multiple dimmers" : "one dimmer";
            return result;
        }
        String device = "";
        final SWITCH_MODE action = actionSettings.getSwitchField().getValue().value.value;
        switch (action) {
            case ON: device = Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_on); break;
            case OFF: device = Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_off); break;
            case TOGGLE: device = Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_toggle); break;
        }
        // Applies the same count rule to switch devices: the mode text and the single or multiple
        // ending both come from string resources.
        device += actionSettings.getSwitchSettingField().getValue().selected.size() > 1 ? Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_multiple) : Android.getInstance().getApplication().getResources().getString(R.string.provider_wemo_mode_single);
        return device;
    }

    @Override
    public CharSequence getReadMoreText() {
        return "Automate Your Home From Anywhere. Telldus Live! is a user friendly service for automating your smart home, from anywhere in the world.";
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_telldus_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_telldus_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_telldus_image);
    }

    @Override
    public List<ActionWrapper.ActionCategory> getCategories() {
        return Collections.singletonList(ActionWrapper.ActionCategory.HOME_AUTOMATION);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#12457a");
    }

    @Override
    public long getReleaseDate() {
        // Builds the date with Joda-Time in the default time zone and returns it as epoch
        // milliseconds.
        return new DateTime(2016, 12, 12, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        // Fixed priority value returned as is.
        return 700;
    }
}
