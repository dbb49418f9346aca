/*
 * Presents the Sonos action in the settings UI. It supplies the action's texts, icons, header
 * colour, category and priority, and builds the editable fields for a SonosActionSettings.
 * getFieldWrappers creates one wrapper per settings field. A shared update runnable then decides
 * which wrappers are shown, based on the chosen action, navigation command, volume action and
 * Spotify type. Linkables bound to those fields rerun it on each change, and it also runs once
 * before the list is returned. The three Spotify wrappers exist only when MirrorConnector reports
 * no BLE connection; otherwise they stay null and their uses sit behind a null check or a repeated
 * connection check.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.java.actions.SonosAction;
import io.selrera.actions.java.providers.SonosProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.SonosActionSettings;
import io.selrera.settings.java.fields.MusicNavigateField.NAVIGATE;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SonosActionField;
import io.selrera.settings.java.fields.SonosActionField.SONOS_ACTION;
import io.selrera.settings.java.fields.SonosSpotifyTypeField.SONOS_SPOTIFY_TYPE;
import io.selrera.ui.R;
import io.selrera.ui.MirrorConnector;
import io.selrera.ui.services.UiService;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.IntegerRangeOptionWrapper;
import io.selrera.ui.wrappers.field_wrappers.NavigateFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SonosActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SonosDeviceFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SonosSpotifyTypeFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SpotifyOptionsFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SpotifyPlaylistFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.VolumeActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class SonosActionWrapper extends ActionWrapperAdapter<SonosActionSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return SonosAction.Type.SONOS;
    }

    @Override
    public SonosActionSettings defaultSettings() {
        return new SonosActionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // A new mutable set is built on each call, holding a single entry: the Sonos provider type
        // as a string. The action therefore depends on that provider being set up.
        return new HashSet<>(Arrays.asList(
                SonosProvider.Type.SONOS.toString()
        ));
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_sonos_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_sonos_description);
    }

    @Override
    public String getCustomDescription(SonosActionSettings settings) {
        String customDescription = "";
        // The description comes from the navigation command only when the action is NAVIGATE.
        // Every other action, SPOTIFY included, is described by its Spotify type instead. The
        // chained getValue().value.value reads assume that a value is selected.
        if (settings.getSonosAction().getValue().value.value == SonosActionField.SONOS_ACTION.NAVIGATE) {
            // Each navigation command maps to its own string resource. A command that matches no
            // case leaves the empty default in place.
            switch (settings.getMusicNavigate().getValue().value.value) {
                case PLAY_PAUSE:
                    customDescription = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_1);
                    break;
                case PLAY:
                    customDescription = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_2);
                    break;
                case PAUSE:
                    customDescription = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_3);
                    break;
                case NEXT:
                    customDescription = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_4);
                    break;
                case PREVIOUS:
                    customDescription = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_5);
                    break;
                case FORWARD:
                    customDescription = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_6);
                    break;
                case REWIND:
                    customDescription = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_7);
                    break;
                case VOLUME:
                    customDescription = Android.getInstance().getApplication().getString(R.string.action_sonos_custom_description_8);
                    break;
            }
        } else {
            // Only TRACK and PLAYLIST have a description, and these are literal English strings
            // rather than resources. Any other type returns the empty string set above.
            switch (settings.getSpotifyType().getValue().value.value) {
                case TRACK:
                    customDescription = "Play a Spotify track";
                    break;
                case PLAYLIST:
                    customDescription = "Play a Spotify playlist";
                    break;
            }
        }
        return customDescription;
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText is used rather than getString, so any styling held in the resource is kept in
        // the returned CharSequence.
        return Android.getInstance().getApplication().getText(R.string.action_sonos_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_sonos_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_sonos_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_sonos_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // The header gradient is plain black.
        return Color.parseColor("#000000");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(final SonosActionSettings settings) {
        // The action selector's label is a literal, unlike the resource-based labels of the other
        // fields. The trailing null argument is passed the same way to every wrapper here.
        final SonosActionFieldWrapper actionFieldWrapper = new SonosActionFieldWrapper(
                settings.getSonosAction(),
                "Action",
                null
        );
        final SonosDeviceFieldWrapper devicesFieldWrapper = new SonosDeviceFieldWrapper(
                settings.getSonosRoom(),
                Android.getInstance().getApplication().getString(R.string.settings_sonos_devices_label),
                null
        );
        // The seven boolean flags are passed by position, and NavigateFieldWrapper defines what
        // each one means. Two of them are false, and the rest are true.
        final NavigateFieldWrapper navigateFieldWrapper = new NavigateFieldWrapper(
                settings.getMusicNavigate(),
                Android.getInstance().getApplication().getString(R.string.settings_sonos_type_label),
                null,
                true,
                true,
                true,
                true,
                false,
                true,
                false
        );
        final VolumeActionFieldWrapper volumeActionFieldWrapper = new VolumeActionFieldWrapper(
                settings.getVolumeAction(),
                Android.getInstance().getApplication().getString(R.string.settings_volume_control_action_label),
                null,
                true,
                true,
                true,
                true
        );

        // The volume level is limited to the inclusive range 0 to 100. This wrapper is shown only
        // when the navigate command is VOLUME and the volume action is SET.
        final IntegerRangeOptionWrapper volumeLevelFieldWrapper = new IntegerRangeOptionWrapper(
                settings.getVolumeLevel(),
                Android.getInstance().getApplication().getResources().getString(R.string.field_music_navigate_volume),
                null,
                0,
                100
        );

        final SonosSpotifyTypeFieldWrapper spotifyTypeFieldWrapper;
        final SpotifyOptionsFieldWrapper trackFieldWrapper;
        final SpotifyPlaylistFieldWrapper playlistFieldWrapper;
        // In hub mode (BLE connected), the Spotify wrappers are not built. Their variables are
        // still assigned null so the final locals can be captured by the runnable below.
        if (!MirrorConnector.getInstance().isBleConnected()) {
            spotifyTypeFieldWrapper = new SonosSpotifyTypeFieldWrapper(
                    settings.getSpotifyType(),
                    "Spotify type",
                    null
            );
            trackFieldWrapper = new SpotifyOptionsFieldWrapper(
                    settings.getSpotifyTrack(),
                    "Track",
                    null
            );
            playlistFieldWrapper = new SpotifyPlaylistFieldWrapper(
                    settings.getSpotifyOther(),
                    "Playlist",
                    null
            );
        } else {
            spotifyTypeFieldWrapper = null;
            trackFieldWrapper = null;
            playlistFieldWrapper = null;
        }


        // This runnable holds all visibility logic and sets state on several wrappers, so every
        // linkable below calls it instead of adjusting visibility itself. It has three branches:
        // no action selected hides every dependent field; NAVIGATE shows the navigation chain; any
        // other action shows the Spotify chain.
        final Runnable updateRunnable = new Android.ServiceTask() {
            @Override
            public void run() {
                // The device picker is told whether Spotify support is needed. isValid is checked
                // first, so an invalid selection counts as FALSE rather than being compared.
                if (settings.getSonosAction().isValid() && settings.getSonosAction().getValue().value.value == SonosActionField.SONOS_ACTION.SPOTIFY) {
                    devicesFieldWrapper.setSpotifyRequired(SonosDeviceFieldWrapper.SpotifyRequired.TRUE);
                } else {
                    devicesFieldWrapper.setSpotifyRequired(SonosDeviceFieldWrapper.SpotifyRequired.FALSE);
                }

                // This null check must come first, because the NAVIGATE branch below dereferences
                // value.value. With nothing selected, all dependent fields are hidden.
                if (actionFieldWrapper.getField().getValue().value == null) {
                    navigateFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    volumeActionFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    volumeLevelFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    // The Spotify wrappers are created together, so one null check on the type
                    // wrapper covers all three.
                    if (spotifyTypeFieldWrapper != null) {
                        spotifyTypeFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                        playlistFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                        trackFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    }
                } else if (actionFieldWrapper.getField().getValue().value.value == SONOS_ACTION.NAVIGATE) {
                    if (spotifyTypeFieldWrapper != null) {
                        spotifyTypeFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                        playlistFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                        trackFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    }
                    // The volume fields form a nested chain. For example, navigate VOLUME with
                    // volume action SET shows the navigate, volume-action and volume-level fields.
                    // Navigate VOLUME with any other volume action hides only the level. Any
                    // non-VOLUME command hides both volume fields.
                    navigateFieldWrapper.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                    if (settings.getMusicNavigate().isValid() && settings.getMusicNavigate().getValue().value.value == NAVIGATE.VOLUME) {
                        volumeActionFieldWrapper.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                        // The volume level only matters when an absolute volume is being set. An
                        // invalid or different volume action keeps the level hidden.
                        if (settings.getVolumeAction().isValid() && settings.getVolumeAction().getValue().value.value == io.selrera.settings.java.fields.VolumeActionField.VOLUME_ACTION.SET) {
                            volumeLevelFieldWrapper.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                        } else {
                            volumeLevelFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                        }
                    } else {
                        volumeActionFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                        volumeLevelFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    }
                } else {
                    // This branch is reached by any selected action other than NAVIGATE, such as
                    // SPOTIFY. The navigation and volume fields are hidden first.
                    navigateFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    volumeActionFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                    volumeLevelFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);

                    if (spotifyTypeFieldWrapper != null) {
                        spotifyTypeFieldWrapper.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                        // When the Spotify type is invalid, both pickers are hidden. When it is
                        // valid but neither TRACK nor PLAYLIST, the visibility of both pickers is
                        // left as it was.
                        if (settings.getSpotifyType().isValid()) {
                            if (settings.getSpotifyType().getValue().value.value == SONOS_SPOTIFY_TYPE.TRACK) {
                                playlistFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                                trackFieldWrapper.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                            } else if (settings.getSpotifyType().getValue().value.value == SONOS_SPOTIFY_TYPE.PLAYLIST) {
                                trackFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                                playlistFieldWrapper.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                            }
                        } else {
                            playlistFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                            trackFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                        }
                    }
                }
            }
        };

        // This linkable fires when the action field changes. It can override the user's choice
        // before refreshing visibility. All four linkables in this method return the same key
        // string.
        Linkable<SelectField.SelectFieldValue<ScalarValue<SONOS_ACTION>>> sonosActionLinkable = new Linkable<SelectField.SelectFieldValue<ScalarValue<SONOS_ACTION>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<ScalarValue<SONOS_ACTION>>> bindable) {
                // The Spotify option is not offered in hub mode, so fall back to navigation
                if (MirrorConnector.getInstance().isBleConnected() && actionFieldWrapper.getField().getValue().value.value == SONOS_ACTION.SPOTIFY) {
                    // The order matters: the value is replaced, the wrapper is redrawn to show
                    // NAVIGATE, and then listeners are notified. If notifying calls this linkable
                    // again, the value is no longer SPOTIFY, so the branch is skipped.
                    actionFieldWrapper.getField().getValue().value = new ScalarValue<>(SONOS_ACTION.NAVIGATE);
                    actionFieldWrapper.refresh();
                    actionFieldWrapper.getField().notifyUpdated();
                    UiService.getInstance().showDialog("Sonos", "The Spotify option for Sonos is not yet available on the Hub.");
                }
                // This runs in both cases, so visibility reflects either the user's choice or the
                // forced NAVIGATE value.
                updateRunnable.run();
            }

            @Override
            public String getKey() {
                return "SonosNavigateSettings.setupFields";
            }
        };
        actionFieldWrapper.getField().bind(sonosActionLinkable);
        Linkable<SelectField.SelectFieldValue<ScalarValue<SONOS_SPOTIFY_TYPE>>> sonosSpotifyTypeLinkable = new Linkable<SelectField.SelectFieldValue<ScalarValue<SONOS_SPOTIFY_TYPE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<ScalarValue<SONOS_SPOTIFY_TYPE>>> bindable) {
                updateRunnable.run();
            }

            @Override
            public String getKey() {
                return "SonosNavigateSettings.setupFields";
            }
        };
        // The Spotify type wrapper exists only without a BLE connection, so it is bound only then.
        // This matches the condition under which it was built.
        if (!MirrorConnector.getInstance().isBleConnected()) {
            spotifyTypeFieldWrapper.getField().bind(sonosSpotifyTypeLinkable);
        }
        Linkable<SelectField.SelectFieldValue<ScalarValue<NAVIGATE>>> navigateLinkable = new Linkable<SelectField.SelectFieldValue<ScalarValue<NAVIGATE>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<ScalarValue<NAVIGATE>>> bindable) {
                updateRunnable.run();
            }

            @Override
            public String getKey() {
                return "SonosNavigateSettings.setupFields";
            }
        };
        // The navigate and volume-action bindings attach directly to the settings fields, which
        // are the same fields their wrappers were built from.
        settings.getMusicNavigate().bind(navigateLinkable);
        Linkable<SelectField.SelectFieldValue<ScalarValue<io.selrera.settings.java.fields.VolumeActionField.VOLUME_ACTION>>> volumeActionLinkable = new Linkable<SelectField.SelectFieldValue<ScalarValue<io.selrera.settings.java.fields.VolumeActionField.VOLUME_ACTION>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<ScalarValue<io.selrera.settings.java.fields.VolumeActionField.VOLUME_ACTION>>> bindable) {
                updateRunnable.run();
            }

            @Override
            public String getKey() {
                return "SonosNavigateSettings.setupFields";
            }
        };
        settings.getVolumeAction().bind(volumeActionLinkable);
        // This initial run sets visibility from the stored settings before any field has changed.
        // Without it, every wrapper would keep its default visibility until the first edit.
        updateRunnable.run();
        // The list order is action, device, navigate, volume action and volume level. The three
        // Spotify wrappers are appended last, only when they were built.
        List<FieldWrapper> fieldWrappers = new ArrayList<>();
        fieldWrappers.add(actionFieldWrapper);
        fieldWrappers.add(devicesFieldWrapper);
        fieldWrappers.add(navigateFieldWrapper);
        fieldWrappers.add(volumeActionFieldWrapper);
        fieldWrappers.add(volumeLevelFieldWrapper);
        if (!MirrorConnector.getInstance().isBleConnected()) {
            fieldWrappers.add(spotifyTypeFieldWrapper);
            fieldWrappers.add(trackFieldWrapper);
            fieldWrappers.add(playlistFieldWrapper);
        }
        return fieldWrappers;
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.MUSIC);
    }

    @Override
    public long getReleaseDate() {
        // Returns the release moment as epoch milliseconds, built with Joda-Time at midnight in
        // the device's default time zone.
        return new DateTime(2016, 12, 12, 0, 0, 0).getMillis();
    }

    @Override
    public boolean isImproved() {
        return true;
    }

    @Override
    public int getActionPriority() {
        return 1300;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }
}
