/*
 * Describes a switch-and-dimmer home-automation action to the UI. It declares one required
 * provider, limits availability to the "SE" country code, and builds a summary and editable fields
 * from EonActionSettings. getCustomDescription branches on the device type: DIMMER uses the dimmer
 * action and dimmer targets, and every other type uses the switch mode and switch targets.
 * getFieldWrappers creates six field wrappers over the same settings object and shares one
 * Runnable that sets their visibility. That Runnable runs once right away and again whenever the
 * device type or the dimmer action changes.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.EonAction;
import io.selrera.actions.java.providers.EonProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.EonActionSettings;
import io.selrera.settings.java.fields.EonDimmerActionField;
import io.selrera.settings.java.fields.EonTypeField;
import io.selrera.settings.java.fields.GenericMultiSelectField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SwitchField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.EonDimmerActionWrapper;
import io.selrera.ui.wrappers.field_wrappers.EonDimmerMultiSelectWrapper;
import io.selrera.ui.wrappers.field_wrappers.EonFeatureFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.EonSwitchFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.EonTypeWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeOptionWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EonActionWrapper extends ActionWrapperAdapter<EonActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return EonAction.Type.EON;
    }

    @Override
    public EonActionSettings defaultSettings() {
        return new EonActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // Holds the single provider type string from EonProvider.Type.EON, in a new mutable set on
        // each call.
        return new HashSet<>(Arrays.asList(EonProvider.Type.EON.toString()));
    }

    @Override
    public Set<String> availableCountries() {
        return new HashSet<>(Collections.singletonList("SE"));
    }

    @Override
    public String getName() {
        // Returned as a literal rather than a string resource, so unlike getDescription it is the
        // same for every locale.
        return "100Koll";
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_eon_description);
    }

    @Override
    public String getCustomDescription(EonActionSettings settings) {
        // Only DIMMER selects the dimmer branch. Any other type takes the switch branch below.
        EonTypeField.EON_TYPE type = settings.getEonType().getValue().value.value;
        String title = "";
        if (type == EonTypeField.EON_TYPE.DIMMER) {
            EonDimmerActionField.EON_DIMMER_ACTION repeatMode = settings.getDimmerAction().getValue().value.value;
            // Adds one fixed prefix word for each dimmer action. For example, UP with three dimmer
            // targets gives "Öka dimmernivå för 3 " followed by the plural resource string.
            switch (repeatMode) {
                case SET:
                    title += "Sätt ";
                    break;
                case DOWN:
                    title += "Minska ";
                    break;
                case UP:
                    title += "Öka ";
                    break;
            }
            title += "dimmernivå för ";
            // Casts to the raw MultiSelectFieldValue to reach its selected set. The set's size is
            // the target count shown in the summary.
            Set<String> targets = ((GenericMultiSelectField.MultiSelectFieldValue) settings.getDimmerTarget().getValue()).selected;
            title += targets.size() + " ";
            // Only counts above one take the plural resource, so zero and one targets both use the
            // singular string.
            if (targets.size() > 1) {
                title += Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_mode_multiple);
            } else {
                title += Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_mode_one);
            }
        } else {
            // Mirrors the dimmer branch using the switch mode. For example, TOGGLE with one switch
            // target gives "På/av för 1 " followed by the singular resource string.
            final SwitchField.SWITCH_MODE repeatMode = settings.getSwitchField().getValue().value.value;
            switch (repeatMode) {
                case ON:
                    title += "På ";
                    break;
                case OFF:
                    title += "Av ";
                    break;
                case TOGGLE:
                    title += "På/av ";
                    break;
            }
            title += "för ";
            Set<String> targets = ((GenericMultiSelectField.MultiSelectFieldValue) settings.getSwitchTarget().getValue()).selected;
            title += targets.size() + " ";
            if (targets.size() > 1) {
                title += Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_mode_multiple);
            } else {
                title += Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_mode_one);
            }
        }
        // title starts empty and only gains a prefix when the mode matches a case, so an unmatched
        // mode leaves the summary starting at "dimmernivå för " or "för ".
        return title;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_eon_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_eon_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_eon_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_eon_image);
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#f21c0a");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(final EonActionSettings settings) {
        // The type selector is the only wrapper not captured by the Runnable, because it stays
        // visible in every state.
        EonTypeWrapper type = new EonTypeWrapper(settings.getEonType(), "Enhetstyp", null);
        final EonFeatureFieldWrapper deviceWrapper = new EonFeatureFieldWrapper(settings.getSwitchTarget(), Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_device_label), null);
        final EonSwitchFieldWrapper modeWrapper = new EonSwitchFieldWrapper(settings.getSwitchField(), Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_mode_label), null);
        final EonDimmerMultiSelectWrapper dimmerDeviceWrapper = new EonDimmerMultiSelectWrapper(settings.getDimmerTarget(), Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_device_label), null);
        final EonDimmerActionWrapper dimmerModeWrapper = new EonDimmerActionWrapper(settings.getDimmerAction(), "", null);
        // The dim level is given the bounds 0 and 100. It reuses the mode label resource that
        // modeWrapper also uses.
        final IntegerRangeOptionWrapper dimmerLevel = new IntegerRangeOptionWrapper(settings.getDimLevelField(), Android.getInstance().getApplication().getResources().getString(R.string.provider_eon_mode_label), null, 0, 100);

        // Only these three wrappers receive the EON theme. The device pickers and the level
        // wrapper keep whatever theme they start with.
        type.setTheme(FieldWrapper.Theme.EON);
        modeWrapper.setTheme(FieldWrapper.Theme.EON);
        dimmerModeWrapper.setTheme(FieldWrapper.Theme.EON);

        // Shows only the fields that belong to the selected device type
        final Runnable updateModifySettings = new Runnable() {
            @Override
            public void run() {
                // A null select value becomes a null type here instead of throwing, which leads to
                // the all-hidden branch below.
                EonTypeField.EON_TYPE eonType = settings.getEonType().getValue().value == null ? null : settings.getEonType().getValue().value.value;

                // With no device type chosen, every wrapper except the type selector is hidden.
                if (eonType == null) {
                    deviceWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    modeWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    dimmerDeviceWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    dimmerModeWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    dimmerLevel.applyVisibility(ModifyVisibility.Visibility.GONE);
                } else if (eonType == EonTypeField.EON_TYPE.DIMMER) {
                    deviceWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    modeWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    dimmerDeviceWrapper.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                    dimmerModeWrapper.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                    // The dimmer level is shown only for SET. UP, DOWN or a null action hide it,
                    // so this check must run again whenever the dimmer action changes.
                    boolean showDimmerLevel = settings.getDimmerAction().getValue().value != null &&
                            settings.getDimmerAction().getValue().value.value == EonDimmerActionField.EON_DIMMER_ACTION.SET;
                    if (showDimmerLevel) {
                        dimmerLevel.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                    } else {
                        dimmerLevel.applyVisibility(ModifyVisibility.Visibility.GONE);
                    }
                } else {
                    // Any non-null type other than DIMMER shows the switch device and mode fields
                    // and hides all three dimmer fields.
                    deviceWrapper.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                    modeWrapper.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                    dimmerDeviceWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    dimmerModeWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    dimmerLevel.applyVisibility(ModifyVisibility.Visibility.GONE);
                }
            }
        };

        // Runs once before any listener is attached, so the first display matches the stored
        // settings rather than every wrapper's default visibility.
        updateModifySettings.run();

        // This listener is needed because the dim-level visibility depends on the dimmer action as
        // well as the type. Without it, switching between SET and UP would not show or hide the
        // level.
        settings.getDimmerAction().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<EonDimmerActionField.EON_DIMMER_ACTION>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<EonDimmerActionField.EON_DIMMER_ACTION>>> data) {
                updateModifySettings.run();
            }

            @Override
            public String getKey() {
                return "EonActionWrapper" + ".setupFields";
            }
        });

        // Re-applies all visibility when the device type changes, switching between the dimmer
        // group and the switch group.
        settings.getEonType().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<EonTypeField.EON_TYPE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<EonTypeField.EON_TYPE>>> data) {
                updateModifySettings.run();
            }

            @Override
            public String getKey() {
                return "EonActionWrapper" + ".setupFields";
            }
        });
        // All six wrappers are always returned. Their visibility, not their presence in this list,
        // decides which ones the user sees.
        return Arrays.asList(
                type,
                deviceWrapper,
                modeWrapper,
                dimmerDeviceWrapper,
                dimmerModeWrapper,
                dimmerLevel
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionWrapper.ActionCategory.HOME_AUTOMATION);
    }

    @Override
    public int getActionPriority() {
        // A fixed value. The other wrappers here return 0, 300, 3000 and 4400.
        return 600;
    }
}
