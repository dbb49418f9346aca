/*
 * Describes the Bose speaker action to the UI: its kind, default settings, the one provider it
 * needs, icons, header styling, categories and text. getCustomDescription turns stored settings
 * into a one-line summary by branching first on the action field, then on the navigate field, then
 * on the volume-action field. getFieldWrappers wraps each settings field for editing and binds one
 * shared visibility runnable to the action, speaker, navigate and volume-action fields. Each
 * change to one of those fields re-evaluates which of the navigate, volume-action, volume-level
 * and preset wrappers are shown. The runnable also runs once before the list is returned, so the
 * first display already matches the stored settings.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.google.common.collect.ImmutableList;

import io.selrera.actions.java.actions.BoseAction;
import io.selrera.actions.java.providers.BoseProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.util.Pair2;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.events.Linkable;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.BoseActionSettings;
import io.selrera.settings.java.fields.BoseActionField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.BoseActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.BoseProviderFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeOptionWrapper;
import io.selrera.ui.wrappers.field_wrappers.NavigateFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PrecomputedOptionsFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.VolumeActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.support.v4.content.ContextCompat;

import org.joda.time.DateTime;

/**
 * Typed on BoseActionSettings, so every method below that takes settings receives that class and
 * reads its action, navigate, volume, speaker and preset fields.
 */
public class BoseActionWrapper extends ActionWrapperAdapter<BoseActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return BoseAction.Type.BOSE;
    }

    @Override
    public BoseActionSettings defaultSettings() {
        return new BoseActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // Returns a new mutable set holding only the string form of the Bose provider type, so
        // callers get a fresh set on each call.
        return new HashSet<>(Arrays.asList(BoseProvider.Type.BOSE.toString()));
    }

    @Override
    public String getCustomDescription(BoseActionSettings settings) {
        // Starts empty so that a VOLUME navigate value whose volume action matches none of UP,
        // DOWN or SET returns an empty string.
        String description = "";
        // Each value.value chain unwraps the select value and then its scalar to reach the enum
        // constant; unlike the visibility runnable, no isValid check is made here.
        if (settings.getActionField().getValue().value.value == BoseActionField.BOSE_ACTION.NAVIGATE) {
            // Each navigate value maps to its own string resource; a navigate value not listed
            // leaves the description empty.
            switch (settings.getNavigateField().getValue().value.value) {
                case PLAY_PAUSE:
                    description = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_1);
                    break;
                case PLAY:
                    description = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_2);
                    break;
                case PAUSE:
                    description = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_3);
                    break;
                case NEXT:
                    description = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_4);
                    break;
                case PREVIOUS:
                    description = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_5);
                    break;
                case FORWARD:
                    description = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_6);
                    break;
                case REWIND:
                    description = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_7);
                    break;
                case VOLUME:
                    // Volume navigation has a second level: UP and DOWN give fixed text, while SET
                    // appends the stored level, e.g. a level of 40 yields "Set volume to 40%".
                    switch (settings.getVolumeActionField().getValue().value.value) {
                        case UP:
                            description = "Volume up";
                            break;
                        case DOWN:
                            description = "Volume down";
                            break;
                        case SET:
                            description = "Set volume to " + settings.getVolumeField().getValue().value.value + "%";
                            break;
                    }
                    break;
            }
        } else if (settings.getActionField().getValue().value.value == BoseActionField.BOSE_ACTION.PRESET) {
            description = "Play a preset";
        } else {
            description = "Toggle power";
        }

        return description;
    }

    @Override
    public Drawable getIcon() {
        // The drawable is loaded from the application context on every call; nothing is cached in
        // this class.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_bose_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_bose_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_bose_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // A six-digit hex code parses to a fully opaque colour, here black.
        return Color.parseColor("#000000");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(BoseActionSettings settings) {
        // All wrappers are final locals so the anonymous runnable and the bound listeners below
        // can reach them.
        final BoseActionFieldWrapper actionField = new BoseActionFieldWrapper(settings.getActionField(), "Action", null);
        final BoseProviderFieldWrapper speakerField = new BoseProviderFieldWrapper(settings.getBoseSpeakerField(), "Speaker", null);
        final NavigateFieldWrapper navigateField = new NavigateFieldWrapper(settings.getNavigateField(),
                Android.getInstance().getApplication().getString(R.string.settings_sonos_type_label), null, true, true, true, true, false, true, false);
        final VolumeActionFieldWrapper volumeField = new VolumeActionFieldWrapper(
                settings.getVolumeActionField(),
                Android.getInstance().getApplication().getString(R.string.settings_volume_control_action_label),
                null,
                true,
                true,
                true,
                false
        );
        // Limits the volume level to the bounds 0 and 100, matching the percentage that
        // getCustomDescription prints for SET.
        final IntegerRangeOptionWrapper volumeLevelField = new IntegerRangeOptionWrapper(
                settings.getVolumeField(),
                Android.getInstance().getApplication().getResources().getString(R.string.field_music_navigate_volume),
                null,
                0,
                100
        );
        // Six fixed preset choices, each pairing a scalar value from 1 to 6 with its display
        // label.
        final PrecomputedOptionsFieldWrapper presetField = new PrecomputedOptionsFieldWrapper(settings.getBosePresetField(), "Preset", null,
                ImmutableList.of(
                        new Pair2<>(new Equatable.ScalarValue<>(1), "1"),
                        new Pair2<>(new Equatable.ScalarValue<>(2), "2"),
                        new Pair2<>(new Equatable.ScalarValue<>(3), "3"),
                        new Pair2<>(new Equatable.ScalarValue<>(4), "4"),
                        new Pair2<>(new Equatable.ScalarValue<>(5), "5"),
                        new Pair2<>(new Equatable.ScalarValue<>(6), "6")
                ));
        // Shows only the fields that apply to the selected action
        final Runnable visibilityUpdater = new Android.ServiceTask() {
            @Override
            public void run() {
                // Preset options are refreshed on every run, before any visibility change, so a
                // speaker change also refreshes them.
                presetField.refreshOptions();
                // An invalid action hides all four dependent wrappers in the final else branch.
                if (settings.getActionField().isValid()) {
                    if (settings.getActionField().getValue().value.value == BoseActionField.BOSE_ACTION.NAVIGATE) {
                        presetField.applyVisibility(ModifyVisibility.Visibility.GONE);
                        navigateField.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                        // An invalid navigate value hides both volume wrappers while the navigate
                        // wrapper stays visible.
                        if (settings.getNavigateField().isValid()) {
                            if (settings.getNavigateField().getValue().value.value == MusicNavigateField.NAVIGATE.VOLUME) {
                                volumeField.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                                // The level shows only when the volume action is valid and equals
                                // SET; e.g. NAVIGATE with VOLUME and UP shows the volume-action
                                // wrapper but hides the level.
                                if (settings.getVolumeActionField().isValid() && settings.getVolumeActionField().getValue().value.value == VolumeActionField.VOLUME_ACTION.SET) {
                                    volumeLevelField.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                                } else {
                                    volumeLevelField.applyVisibility(ModifyVisibility.Visibility.GONE);
                                }
                            } else {
                                volumeField.applyVisibility(ModifyVisibility.Visibility.GONE);
                                volumeLevelField.applyVisibility(ModifyVisibility.Visibility.GONE);
                            }
                        } else {
                            volumeField.applyVisibility(ModifyVisibility.Visibility.GONE);
                            volumeLevelField.applyVisibility(ModifyVisibility.Visibility.GONE);
                        }
                    } else if (settings.getActionField().getValue().value.value == BoseActionField.BOSE_ACTION.PRESET) {
                        // A preset action shows only the preset wrapper among the four dependent
                        // ones.
                        presetField.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                        navigateField.applyVisibility(ModifyVisibility.Visibility.GONE);
                        volumeField.applyVisibility(ModifyVisibility.Visibility.GONE);
                        volumeLevelField.applyVisibility(ModifyVisibility.Visibility.GONE);
                    } else if (settings.getActionField().getValue().value.value == BoseActionField.BOSE_ACTION.TOGGLE_POWER) {
                        presetField.applyVisibility(ModifyVisibility.Visibility.GONE);
                        navigateField.applyVisibility(ModifyVisibility.Visibility.GONE);
                        volumeField.applyVisibility(ModifyVisibility.Visibility.GONE);
                        volumeLevelField.applyVisibility(ModifyVisibility.Visibility.GONE);
                    }
                } else {
                    presetField.applyVisibility(ModifyVisibility.Visibility.GONE);
                    navigateField.applyVisibility(ModifyVisibility.Visibility.GONE);
                    volumeField.applyVisibility(ModifyVisibility.Visibility.GONE);
                    volumeLevelField.applyVisibility(ModifyVisibility.Visibility.GONE);
                }

            }
        };
        // All four bindings run the same runnable, so a change to any bound field recomputes every
        // visibility; each binding returns the same key string.
        actionField.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<BoseActionField.BOSE_ACTION>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<BoseActionField.BOSE_ACTION>>> bindable) {
                visibilityUpdater.run();
            }

            @Override
            public String getKey() {
                return "BoseActionWrapper.setupFields";
            }
        });
        // The speaker value is not read by the visibility rules; this binding re-runs the updater
        // so the preset options are refreshed.
        speakerField.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<String>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<String>>> bindable) {
                visibilityUpdater.run();
            }

            @Override
            public String getKey() {
                return "BoseActionWrapper.setupFields";
            }
        });
        navigateField.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<MusicNavigateField.NAVIGATE>>> bindable) {
                visibilityUpdater.run();
            }

            @Override
            public String getKey() {
                return "BoseActionWrapper.setupFields";
            }
        });
        volumeField.getField().bind(new Linkable<SelectField.SelectFieldValue<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<Equatable.ScalarValue<VolumeActionField.VOLUME_ACTION>>> bindable) {
                visibilityUpdater.run();
            }

            @Override
            public String getKey() {
                return "BoseActionWrapper.setupFields";
            }
        });
        // Runs once now so the wrappers start with the right visibility before any field changes.
        visibilityUpdater.run();

        // Wrappers are returned in this order, with the volume level right after the volume action
        // and the preset last.
        List<FieldWrapper> ret = new ArrayList<>();
        ret.add(actionField);
        ret.add(speakerField);
        ret.add(navigateField);
        ret.add(volumeField);
        ret.add(volumeLevelField);
        ret.add(presetField);
        return ret;
    }

    @Override
    public List<ActionCategory> getCategories() {
        // Lists the action under both music and home automation.
        return Arrays.asList(ActionCategory.MUSIC, ActionCategory.HOME_AUTOMATION);
    }

    @Override
    public long getReleaseDate() {
        // Built at midnight in the default time zone, so the millisecond value returned depends on
        // the zone the app runs in.
        return new DateTime(2016, 12, 12, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        return 1300;
    }

    @Override
    public String getDescription() {
        return "Wireless Speakers";
    }

    @Override
    public String getName() {
        return "Bose";
    }

    @Override
    public CharSequence getReadMoreText() {
        return "SoundTouch speakers give you wireless access to your playlists on popular music services like Spotify and Pandora, Internet radio stations and your stored music library. All in one system, with acclaimed Bose sound.\n\nPlay music directly from a phone or tablet using Bluetooth, or connect the speaker to your Wi-Fi network for instant in-home listening. Just press a preset … and enjoy.";
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }
}
