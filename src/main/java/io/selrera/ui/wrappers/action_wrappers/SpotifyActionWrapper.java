/*
 * Presents the Spotify action in the settings UI. It requires the Spotify provider and builds a
 * description from the chosen action; for TRACK, the track's title is appended. getFieldWrappers
 * returns an action selector and a track picker. A runnable shows the picker only while TRACK is
 * selected. It is bound to the action field and also run once up front, so the first display
 * already matches the stored settings.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.SpotifyAction;
import io.selrera.actions.android.providers.SpotifyProvider;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Bindable;
import io.selrera.core.events.Linkable;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SpotifySettings;
import io.selrera.settings.java.fields.SelectField;
import io.selrera.settings.java.fields.SpotifyActionField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SpotifyActionFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SpotifyOptionsFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.modifiers.ModifyVisibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpotifyActionWrapper extends ActionWrapperAdapter<SpotifySettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return SpotifyAction.Type.SPOTIFY;
    }

    @Override
    public SpotifySettings defaultSettings() {
        return new SpotifySettings();
    }

    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>(Arrays.asList(
                SpotifyProvider.Type.SPOTIFY.toString()
        ));
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_spotify_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_spotify_description);
    }

    @Override
    public String getCustomDescription(SpotifySettings settings) {
        // With no action selected, the description is empty. This check also guards the
        // value.value dereference on the next line.
        if (settings.getSpotifyActionField().getValue().value == null) {
            return "";
        }
        SpotifyActionField.SpotifyAction action = settings.getSpotifyActionField().getValue().value.value;
        if (action == SpotifyActionField.SpotifyAction.TRACK) {
            // The resource text and the track title are joined directly, with no separator added
            // here. For a track titled X, the result is the resource string followed immediately
            // by X.
            return Android.getInstance().getApplication().getResources().getString(R.string.action_spotify_custom_description_1) + settings.getSpotifyTrackField().getValue().value.title;
        } else if (action == SpotifyActionField.SpotifyAction.RANDOM) {
            return Android.getInstance().getApplication().getResources().getString(R.string.action_spotify_custom_description_2);
        } else if (action == SpotifyActionField.SpotifyAction.SAVE) {
            return Android.getInstance().getApplication().getResources().getString(R.string.action_spotify_custom_description_3);
        }
        // An action other than TRACK, RANDOM or SAVE gets an empty description.
        return "";
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_spotify_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_spotify_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_spotify_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_spotify_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // The header gradient is a fixed colour parsed from a hex string.
        return Color.parseColor("#7ab800");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(final SpotifySettings settings) {
        final SpotifyActionFieldWrapper actionFieldWrapper = new SpotifyActionFieldWrapper(
                settings.getSpotifyActionField(),
                "Action",
                null
        );
        final SpotifyOptionsFieldWrapper trackFieldWrapper = new SpotifyOptionsFieldWrapper(
                settings.getSpotifyTrackField(),
                "Track",
                null
        );
        // This is the single place that decides the track picker's visibility. A null selection is
        // treated like any non-TRACK action, so the picker is hidden.
        final Runnable updateRunnable = new Android.ServiceTask() {
            @Override
            public void run() {
                ScalarValue<SpotifyActionField.SpotifyAction> value = actionFieldWrapper.getField().getValue().value;
                if (value != null && value.value == SpotifyActionField.SpotifyAction.TRACK) {
                    trackFieldWrapper.applyVisibility(ModifyVisibility.Visibility.VISIBLE);
                } else {
                    trackFieldWrapper.applyVisibility(ModifyVisibility.Visibility.GONE);
                }
            }
        };
        // Each change to the action field reruns the visibility check, so the track picker appears
        // or disappears as the user switches actions.
        actionFieldWrapper.getField().bind(new Linkable<SelectField.SelectFieldValue<ScalarValue<SpotifyActionField.SpotifyAction>>>() {
            @Override
            public void link(Bindable<SelectField.SelectFieldValue<ScalarValue<SpotifyActionField.SpotifyAction>>> bindable) {
                updateRunnable.run();
            }

            @Override
            public String getKey() {
                return "SpotifyActionWrapper";
            }
        });
        // The initial run applies visibility for the stored action before the user touches the
        // field.
        updateRunnable.run();

        // Arrays.asList gives a fixed-size list, so callers cannot add or remove wrappers from it.
        // This differs from the ArrayList returned by the Sonos wrapper.
        return Arrays.asList(actionFieldWrapper, trackFieldWrapper);
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.MUSIC);
    }

    @Override
    public int getActionPriority() {
        return 1200;
    }

    @Override
    public boolean showModifyProviderLink() {
        return true;
    }
}
