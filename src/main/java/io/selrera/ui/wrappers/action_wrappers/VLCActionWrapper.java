/*
 * Describes the remote-player action to the action picker and editor: its kind, default settings,
 * the one provider it needs, images, category and texts, plus a summary built from the selected
 * navigate option. getFieldWrappers builds four editors over the given settings object. It ties
 * one visibility routine to changes in both the navigate and volume-action selections, so the
 * volume editors show only when they apply. The routine reads the same settings the editors write,
 * so visibility follows each edit.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.VLCAction;
import io.selrera.actions.java.providers.VLCProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.VLCActionSettings;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeOptionWrapper;
import io.selrera.ui.wrappers.field_wrappers.NavigateFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.VlcProviderFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.VolumeActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Typed on its own settings class, so every override that takes settings receives that class
 * directly.
 */
public class VLCActionWrapper extends ActionWrapperAdapter<VLCActionSettings> {
    @Override
    public Manager.Entity.Kind getType() {
        return VLCAction.Type.VLC;
    }

    @Override
    public VLCActionSettings defaultSettings() {
        return new VLCActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // The set holds exactly one entry, the string form of the provider type, so this action
        // needs that provider set up. A new set is built on each call, so changing it affects no
        // other caller.
        return new HashSet<>(Arrays.asList(new String[]{VLCProvider.Type.VLC.toString()}));
    }

    @Override
    public String getCustomDescription(VLCActionSettings settings) {
        // Unwraps the navigate value in three steps: the field value as a select value, its inner
        // scalar, then the enum. For example, PLAY_PAUSE gives "Toggle Play".
        switch (((Equatable.ScalarValue<MusicNavigateField.NAVIGATE>) ((SelectField.SelectFieldValue) settings.getMusicNavigateField().getValue()).value).value) {
            case PLAY:
                return "Play";
            case PAUSE:
                return "Pause";
            case PLAY_PAUSE:
                return "Toggle Play";
            case SKIP_FORWARD:
                return "Skip forward";
            case SKIP_BACK:
                return "Skip backward";
            // VOLUME has no single label, so the text comes from the volume-action selection. For
            // example, VOLUME with DOWN gives "Decrease volume". Any action other than UP, DOWN or
            // SET reaches the inner default and throws.
            case VOLUME:
                switch (((Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>) ((SelectField.SelectFieldValue) settings.getVolumeActionField().getValue()).value).value) {
                    case UP:
                        return "Increase volume";
                    case DOWN:
                        return "Decrease volume";
                    case SET:
                        return "Set volume";
                    default:
                        throw new RuntimeException();
                }
            // A navigate value without a case above throws, so a new enum constant needs its own
            // label here.
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public Drawable getIcon() {
        // Each call loads the resource through the application held by the Android service
        // singleton, so that singleton must already hold an application.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_vlc_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_vlc_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_vlc_image);
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(final VLCActionSettings settings) {
        // The boolean flags are passed by position to the navigate editor, so their order must
        // match its constructor.
        final NavigateFieldWrapper navigateWrapper = new NavigateFieldWrapper(settings.getMusicNavigateField(), "Navigate",
                null, true, true, true, false, false, true, true);
        final VlcProviderFieldWrapper vlcProviderWrapper = new VlcProviderFieldWrapper(settings.getVlcRemoteSelectField(), "VLC Remote", null);
        final VolumeActionFieldWrapper volumeActionWrapper = new VolumeActionFieldWrapper(settings.getVolumeActionField(), "Volume action", null,
                true, true, true, false);
        // 0 and 256 are passed as the range for the level editor.
        final IntegerRangeOptionWrapper volumeLevelWrapper = new IntegerRangeOptionWrapper(settings.getVolumeField(), "Volume level", null, 0, 256);

        // Volume fields are only shown for the VOLUME navigation, the level only when setting the volume
        final Runnable updateVisibility = new Android.ServiceTask() {
            @Override
            public void run() {
                // An invalid navigate value hides both volume editors, the same as any choice
                // other than VOLUME. Because of this, the level editor never shows without the
                // action editor.
                if (settings.getMusicNavigateField().isValid()) {
                    if (((Equatable.ScalarValue<MusicNavigateField.NAVIGATE>) ((SelectField.SelectFieldValue) settings.getMusicNavigateField().getValue()).value).value == MusicNavigateField.NAVIGATE.VOLUME) {
                        volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);

                        // The level editor shows only for SET. An invalid action, or any other
                        // action such as UP, hides it while the action editor stays visible.
                        if (volumeActionWrapper.getField().isValid() &&
                                ((Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>) ((SelectField.SelectFieldValue) volumeActionWrapper.getField().getValue()).value).value == VolumeActionField.VOLUME_ACTION.SET) {
                            volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.VISIBLE);
                        } else {
                            volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        }
                    } else {
                        volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                        volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    }
                } else {
                    volumeActionWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                    volumeLevelWrapper.setVisibility(ModifyVisibility.Visibility.GONE);
                }
            }
        };
        // Both bindings run the same routine, because the level editor's visibility depends on
        // both selections. Each bind receives the same key string.
        navigateWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>>> field) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "VLCActionWrapper.setupFields";
            }
        });
        volumeActionWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>>> field) {
                updateVisibility.run();
            }

            @Override
            public String getKey() {
                return "VLCActionWrapper.setupFields";
            }
        });
        // Runs once now, so the initial visibility matches the loaded settings before any change
        // fires.
        updateVisibility.run();
        // Order of the returned editors: the remote picker comes first even though it is built
        // second.
        return Arrays.asList(vlcProviderWrapper, navigateWrapper, volumeActionWrapper, volumeLevelWrapper);
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Arrays.asList(ActionCategory.TOOLS);
    }

    @Override
    public int getHeaderGradientColor() {
        // Parses the hex string into a packed color int on each call.
        return Color.parseColor("#f8a643");
    }

    @Override
    public int getActionPriority() {
        return 650;
    }

    @Override
    public String getDescription() {
        return "Enjoy VLC with Flic";
    }

    @Override
    public String getName() {
        return "VLC";
    }

    @Override
    public CharSequence getReadMoreText() {
        return "Aahh, the old memories.. And still working like a charm. The VLC player now comes with a handy little remote.";
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }

    @Override
    public long getReleaseDate() {
        // Built in the default time zone, so the millisecond value depends on the device's zone.
        return new DateTime(2016, 12, 12, 0, 0, 0).getMillis();
    }

    @Override
    public boolean isImproved() {
        return false;
    }
}
