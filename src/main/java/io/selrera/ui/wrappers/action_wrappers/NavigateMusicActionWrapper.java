/*
 * Supplies the UI with the music-control action: its kind, a fresh MusicNavigateRequirement,
 * localized texts, drawables, a black header color, the MUSIC category and a priority.
 * getCustomDescription turns the chosen command and the target application into one string.
 * getFieldWrappers exposes the command, enabled flag and target fields of the same settings object
 * for editing. Texts and drawables are fetched on each call from the application held by the
 * Android singleton.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.NavigateMusicAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.MusicNavigateRequirement;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.ReceiverFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.NavigateFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NavigateMusicActionWrapper extends ActionWrapperAdapter<MusicNavigateRequirement> {
    @Override
    public Manager.Entity.Kind getType() {
        return NavigateMusicAction.Type.NAVIGATE_MUSIC;
    }

    @Override
    public MusicNavigateRequirement defaultSettings() {
        // Each call builds a new requirement, so every new action starts from that class's own
        // initial field values.
        return new MusicNavigateRequirement();
    }

    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>();
    }

    @Override
    public String getName() {
        // The name, description, read-more text and drawables all use the play_pause resources
        // rather than navigate-named ones.
        return Android.getInstance().getApplication().getString(R.string.action_play_pause_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_play_pause_description);
    }

    @Override
    public String getCustomDescription(MusicNavigateRequirement settings) {
        String s = "";
        // Each of the seven commands picks its own numbered description string; a value with no
        // case leaves s empty, and a null value throws NullPointerException in the switch.
        switch (settings.getMusicNavigateField().getValue().value.value) {
            case PLAY_PAUSE:
                s = Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_1) ;
                break;
            case PLAY:
                s = Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_2) ;
                break;
            case PAUSE:
                s = Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_3) ;
                break;
            case NEXT:
                s = Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_4) ;
                break;
            case PREVIOUS:
                s = Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_5) ;
                break;
            case FORWARD:
                s = Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_6) ;
                break;
            case REWIND:
                s = Android.getInstance().getApplication().getString(R.string.action_play_pause_custom_description_7) ;
                break;
        }

        // Appends the target's appName with no separator, so for NEXT the result is the fourth
        // description string followed directly by the application name.
        return s + settings.getTargetField().getValue().value.appName;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_play_pause_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_play_pause_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_play_pause_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_play_pause);
    }

    @Override
    public int getHeaderGradientColor() {
        // Parsed on each call to opaque black (ARGB 0xFF000000), whereas the other wrappers read a
        // color resource.
        return Color.parseColor("#000000");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(MusicNavigateRequirement settings) {
        // The seven boolean flags are passed positionally to NavigateFieldWrapper: the first five
        // are true and the last two false.
        NavigateFieldWrapper n = new NavigateFieldWrapper(settings.getMusicNavigateField(),
                Android.getInstance().getApplication().getString(R.string.settings_navigate_music_type_label), null, true, true, true,
                true, true, false, false);

        ReceiverFieldWrapper a = new ReceiverFieldWrapper(settings.getTargetField(),
                Android.getInstance().getApplication().getResources().getString(
                        R.string.settings_navigate_music_application_label), null);

        // The label is a literal string, not a string resource like the other labels, so it is not
        // localized.
        BooleanFieldWrapper b = new BooleanFieldWrapper(settings.getEnabledField(), "Start application", null);

        // The list order (command, enabled flag, target) differs from the construction order;
        // Arrays.asList makes it a fixed-size list.
        return Arrays.asList(n, b, a);
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.MUSIC);
    }

    @Override
    public int getActionPriority() {
        // Fixed priority, lower than the 1600 and 2500 returned by the browser and navigate
        // wrappers.
        return 200;
    }
}
