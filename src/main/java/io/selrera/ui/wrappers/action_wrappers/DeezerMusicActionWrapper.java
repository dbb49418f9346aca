/*
 * Describes the music navigation action for one streaming app, pairing the DEEZER kind with a
 * MusicNavigateAction settings object. The name, tagline and read-more text are hard-coded
 * English. The custom descriptions and the navigation label come from string resources, and the
 * descriptions use the action_play_pause resource names. getCustomDescription and the first field
 * wrapper both use the settings' music navigate field. A second wrapper edits a boolean flag
 * labelled for starting the application.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.DeezerMusicAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.MusicNavigateAction;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.NavigateFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class DeezerMusicActionWrapper extends ActionWrapperAdapter<MusicNavigateAction> {

    @Override
    public long getReleaseDate() {
        // Joda builds this midnight in the device's default time zone, so the millisecond value
        // depends on that zone.
        return new DateTime(2017, 5, 22, 0, 0, 0).getMillis();
    }

    @Override
    public Manager.Entity.Kind getType() {
        return DeezerMusicAction.Type.DEEZER;
    }

    @Override
    public MusicNavigateAction defaultSettings() {
        return new MusicNavigateAction();
    }

    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return "Deezer";
    }

    @Override
    public String getDescription() {
        return "Flow my Music";
    }

    @Override
    public String getCustomDescription(MusicNavigateAction settings) {
        // Reads the chosen navigation constant through three levels of the field value. If the
        // constant is null, the enum switch below throws NullPointerException.
        MusicNavigateField.NAVIGATE navigate = settings.getMusicNavigate().getValue().value.value;
        // Each of the seven listed constants maps to its own numbered resource; for example, NEXT
        // maps to the fourth string.
        switch (navigate) {
            case PLAY_PAUSE:
                return Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_1);
            case PLAY:
                return Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_2);
            case PAUSE:
                return Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_3);
            case NEXT:
                return Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_4);
            case PREVIOUS:
                return Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_5);
            case FORWARD:
                return Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_6);
            case REWIND:
                return Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_7);
            // Any constant not listed above yields an empty description.
            default:
                return "";
        }
    }

    @Override
    public CharSequence getReadMoreText() {
        return "Deezer lets you play the music you just have to hear, instantly.\n\nJump in and explore over 43 million tracks (and counting), and discover artists and tracks you'll love with personalised recommendations from the Deezer Editors.\n\nDeezer works across all your devices, both online and offline, with no listening limits. It's music at your fingertips for waking up, getting going, chilling out, living life.";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_deezer_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_deezer_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_deezer_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#211736");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(MusicNavigateAction settings) {
        // The navigation wrapper comes first, then the start-application flag. The seven boolean
        // arguments are passed by position, so reordering them changes what the navigation wrapper
        // receives.
        return Arrays.asList(new NavigateFieldWrapper(settings.getMusicNavigate(), Android.getInstance().getApplication().getString(R.string.settings_navigate_music_type_label), null, true, true, true, true, false, false, false), new BooleanFieldWrapper(settings.getFlagValue(), "Start application", null));
    }

    @Override
    public boolean isImproved() {
        return false;
    }

    @Override
    public int getActionPriority() {
        return 200;
    }

    @Override
    public List<ActionCategory> getCategories() {
        // A single music category, as an immutable one-element list.
        return Collections.singletonList(ActionCategory.MUSIC);
    }
}
