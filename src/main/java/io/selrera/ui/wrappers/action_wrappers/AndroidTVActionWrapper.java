/*
 * Defines the Android TV action for the UI: it needs the Android TV provider and builds a readable
 * summary from the chosen action or navigation step. getFieldWrappers wraps five settings fields
 * and binds one shared visibility task to the action, navigate and volume-action fields. It also
 * runs that task once, so the first layout already matches the stored settings. Navigate, volume
 * action and volume level form a chain in which each field appears only when the field above it
 * holds a particular value. The action and device wrappers are never hidden here.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.AndroidTVAction;
import io.selrera.actions.android.providers.AndroidTVProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Linkable;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.AndroidTVSettings;
import io.selrera.settings.android.fields.AndroidTVActionField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.AndroidTVActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.AndroidTvFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeOptionWrapper;
import io.selrera.ui.wrappers.field_wrappers.NavigateFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.VolumeActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class AndroidTVActionWrapper extends ActionWrapperAdapter<AndroidTVSettings> {
    @Override
    public Manager.Entity.Kind getType() {
        return AndroidTVAction.Type.ANDROID_TV;
    }

    @Override
    public AndroidTVSettings defaultSettings() {
        return new AndroidTVSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // Provider types are held as strings, and this set has exactly one entry.
        return new HashSet<>(Arrays.asList(AndroidTVProvider.Type.ANDROID_TV.toString()));
    }

    @Override
    public String getCustomDescription(AndroidTVSettings settings) {
        // VOICE and POWER are checked first because they have no sub-choice. Every other action
        // falls through to the navigate field, whatever its value.
        if (settings.getAction().getValue().value.value == AndroidTVActionField.Action.VOICE) {
            return "Start Google Voice";
        }

        if (settings.getAction().getValue().value.value == AndroidTVActionField.Action.POWER) {
            return "Power button";
        }

        // A navigate value other than the four listed cases ends in a RuntimeException.
        switch (settings.getMusicNavigateField().getValue().value.value) {
            case PLAY_PAUSE:
                return "Toggle Play";
            case FORWARD:
                return "Seek forward";
            case REWIND:
                return "Rewind";
            case VOLUME:
                // Any volume action other than UP, including SET, is described as a decrease.
                if (settings.getVolumeActionField().getValue().value.value == VolumeActionField.VOLUME_ACTION.UP) {
                    return "Increase volume";
                }

                return "Decrease volume";
            default:
                throw new RuntimeException("Invalid type");
        }
    }

    @Override
    public Drawable getIcon() {
        // All three images are loaded through the application context obtained from the Android
        // singleton, not from a view or activity context.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_androidtv_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_androidtv_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_androidtv_image);
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(final AndroidTVSettings settings) {
        final AndroidTVActionFieldWrapper actionWrapper = new AndroidTVActionFieldWrapper(settings.getAction(), "Action", null);
        final NavigateFieldWrapper navigateWrapper = new NavigateFieldWrapper(settings.getMusicNavigateField(), "Navigate", null, false, false, true, false, true, true, false);
        final VolumeActionFieldWrapper volumeActionWrapper = new VolumeActionFieldWrapper(settings.getVolumeActionField(), "Volume action", null, true, true, false, false);
        // The volume level is limited to the range 0 through 100.
        final IntegerRangeOptionWrapper volumeLevelWrapper = new IntegerRangeOptionWrapper(settings.getVolumeField(), "Volume level", null, 0, 100);
        final AndroidTvFieldWrapper deviceWrapper = new AndroidTvFieldWrapper(settings.getAndroidTvField(), "Device", null);

        // The three bindings below share this task. Each run recomputes every dependent visibility
        // from the current values, so the order in which fields change does not matter.
        final Android.ServiceTask updateVisibility = new Android.ServiceTask() {
            @Override
            public void run() {
                // An invalid action hides all three dependent fields.
                if (settings.getAction().isValid()) {
                    if (settings.getAction().getValue().value.value == AndroidTVActionField.Action.NAVIGATE) {
                        navigateWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);

                        // Volume controls appear only when navigating by VOLUME. The level field
                        // additionally requires the SET volume action. For example, NAVIGATE, then
                        // VOLUME, then UP shows navigate and volume action but hides the level.
                        if (navigateWrapper.getField().isValid() && navigateWrapper.getField().getValue().value.value == MusicNavigateField.NAVIGATE.VOLUME) {
                            volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);

                            if (volumeActionWrapper.getField().isValid() && volumeActionWrapper.getField().getValue().value.value == VolumeActionField.VOLUME_ACTION.SET) {
                                volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                            } else {
                                volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                            }
                        } else {
                            volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                            volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        }
                    } else if (settings.getAction().getValue().value.value == AndroidTVActionField.Action.POWER) {
                        navigateWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    } else if (settings.getAction().getValue().value.value == AndroidTVActionField.Action.VOICE) {
                        navigateWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    }
                } else {
                    navigateWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                }
            }
        };

        // Each of the three bindings runs the same task when its field links, and all three use
        // the same key string.
        actionWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<AndroidTVActionField.Action>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<AndroidTVActionField.Action>>> binding) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "AndroidTVActionWrapper.setupFields";
            }
        });

        // Navigate is watched as well because it alone decides whether the volume-action field
        // shows, even when the action stays the same.
        navigateWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>>> binding) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "AndroidTVActionWrapper.setupFields";
            }
        });

        // Watching the volume action lets the level field appear or disappear when switching to or
        // from SET.
        volumeActionWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>>> binding) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "AndroidTVActionWrapper.setupFields";
            }
        });

        // Applies the visibility for the current values before the wrappers are returned.
        updateVisibility.run();

        // The device wrapper has no visibility rule, so it keeps whatever state it was created
        // with.
        return Arrays.asList(actionWrapper, navigateWrapper,
                volumeActionWrapper, volumeLevelWrapper, deviceWrapper);
    }

    @Override
    public List<ActionWrapper.ActionCategory> getCategories() {
        return Arrays.asList(ActionWrapper.ActionCategory.HOME_AUTOMATION,
                ActionWrapper.ActionCategory.TOOLS);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#000000");
    }

    @Override
    public long getReleaseDate() {
        // A Joda DateTime built without a zone uses the default time zone, so this instant shifts
        // with the device's zone. getPriority treats the action as new for 14 days from it.
        return new DateTime(2016, 12, 12, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        // This is the base value that getPriority lowers while the action counts as new.
        return 1500;
    }

    @Override
    public String getDescription() {
        return "Control your TV";
    }

    @Override
    public String getName() {
        return "Android TV";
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
        return "Android TV is a new variant of Google's mobile OS aimed at TVs, game consoles and set top boxes.\n\nThe successor to the ill-fated Google TV, Android TV brings a new, streamlined user interface to TVs and set top boxes, designed to put content front and center.";
    }
}
