/*
 * Defines the Apple TV action for the UI: it requires the Apple TV provider and returns a fixed
 * summary whatever the settings are. getFieldWrappers wraps four settings fields, binds a single
 * visibility task to the action field and runs that task once. As a result, the seek direction and
 * seconds fields are shown only while the chosen action is SEEK. The action and AppleTV wrappers
 * are never hidden here.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.AppleTVAction;
import io.selrera.actions.java.providers.AppleTVProvider;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.events.Equatable;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.AppleTvActionSettings;
import io.selrera.settings.java.fields.AppleTVActionField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.AppleTvActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.AppleTvFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SeekDirectionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class AppleTVActionWrapper extends ActionWrapperAdapter<AppleTvActionSettings> {
    @Override
    public List<FieldWrapper> getFieldWrappers(final AppleTvActionSettings settings) {
        final AppleTvActionFieldWrapper actionWrapper = new AppleTvActionFieldWrapper(settings.getAppleTvAction(), "Action", null);
        // The wrapper labelled AppleTV is built on the settings' getActionState field.
        final AppleTvFieldWrapper appleTvWrapper = new AppleTvFieldWrapper(settings.getActionState(), "AppleTV", null);
        final SeekDirectionFieldWrapper seekDirectionWrapper = new SeekDirectionFieldWrapper(settings.getSeekDirection(), "Direction", null);
        // The seconds field gets a lower bound of 0 and null as its upper bound.
        final IntegerRangeFieldWrapper secondsWrapper = new IntegerRangeFieldWrapper(settings.getOptionalValue(), "Seconds", null, 0, null);

        // Both seek fields follow one rule, so they are always shown or hidden together.
        final Android.ServiceTask updateVisibility = new Android.ServiceTask() {
            @Override
            public void run() {
                // An invalid action is treated like any action other than SEEK, so both seek
                // fields are hidden.
                if (actionWrapper.getField().isValid() && actionWrapper.getField().getValue().value.value == AppleTVActionField.Action.SEEK) {
                    seekDirectionWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                    secondsWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                } else {
                    seekDirectionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    secondsWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                }
            }
        };

        // Only the action field is watched, because it alone decides visibility in this wrapper.
        actionWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<AppleTVActionField.Action>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<AppleTVActionField.Action>>> binding) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "AppleTVActionWrapper.setupFields";
            }
        });

        // Sets the initial visibility from the stored action before the list is returned.
        updateVisibility.run();

        // The AppleTV wrapper is placed last in the list, after the seek fields, although it was
        // built second.
        return Arrays.asList(actionWrapper, seekDirectionWrapper, secondsWrapper, appleTvWrapper);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return AppleTVAction.Type.APPLE_TV;
    }

    @Override
    public AppleTvActionSettings defaultSettings() {
        return new AppleTvActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>(Arrays.asList(AppleTVProvider.Type.APPLE_TV.toString()));
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_appletv_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_appletv_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_appletv_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#d8d8d8");
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Arrays.asList(ActionWrapper.ActionCategory.HOME_AUTOMATION,
                ActionWrapper.ActionCategory.TOOLS);
    }

    @Override
    public long getReleaseDate() {
        // This date is in the default time zone. getPriority counts the action as new for 14 days
        // from this instant.
        return new DateTime(2016, 11, 4, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 1500;
    }

    @Override
    public String getCustomDescription(AppleTvActionSettings settings) {
        // Returns the same text as getDescription, and the settings are not read.
        return "Relax with Apple";
    }

    @Override
    public String getDescription() {
        return "Relax with Apple";
    }

    @Override
    public String getName() {
        return "Apple TV";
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
    public CharSequence getReadMoreText() {
        return "Apple TV is the future of television. And with new features like live sports and the TV app, it's better than ever.";
    }
}
