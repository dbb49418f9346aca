/*
 * Supplies the picker metadata and the settings form for an action that opens a video. It uses the
 * generic FlagAction settings, whose flag field holds the video reference the user types. It lists
 * no provider requirement, and both descriptions ignore the settings. The form is one single-line
 * text field, with a notice explaining what to enter.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.YoutubeAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.FlagAction;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.SingleLineTextFieldWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class YoutubeActionWrapper extends ActionWrapperAdapter<FlagAction> {

    @Override
    public Manager.Entity.Kind getType() {
        return YoutubeAction.Type.YOUTUBE;
    }

    @Override
    public String getName() {
        return "Youtube";
    }

    @Override
    public FlagAction defaultSettings() {
        return new FlagAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // A new, empty set on each call, so this action names no provider type.
        return new HashSet<>();
    }

    @Override
    public String getDescription() {
        return "Instant Youtube videos";
    }

    @Override
    public CharSequence getReadMoreText(){
        return "Close your eyes and think about your highest wish in life. Did you think about instant Youtube-videos? No? That's too bad because that is what this action provides. Enter a Youtube video you really like and execute the action. That's it.";
    }

    @Override
    public String getCustomDescription(FlagAction settings) {
        // Ignores the settings and returns the same text as getDescription, so the entered video
        // never shows up in the label.
        return "Instant Youtube videos";
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(
                    Android.getInstance().getApplication(),
                    R.drawable.action_youtube_icon
                );
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(
                Android.getInstance().getApplication(),
                R.drawable.action_youtube_small
        );
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(
                Android.getInstance().getApplication(),
                R.drawable.action_youtube_image
        );
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#BFBEC3");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(FlagAction settings) {
        // The wrapper writes the typed text straight into the flag field, and nothing here parses
        // or checks it. The notice tells the user the text may be either the full link or only the
        // id that follows "v=".
        return Arrays.asList(
                new SingleLineTextFieldWrapper(settings.getFlagField(), "Video URL", new Notice("Video URL", "Either post the entire url to the Youtube video you want to see, or cut out the 11 digits after \"v=\"."))
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.PHONE_CONTROL);
    }

    @Override
    public long getReleaseDate() {
        // Builds midnight of a fixed day in the JVM default time zone and returns it as epoch
        // milliseconds, so the value depends on the device's zone.
        DateTime releaseDate = new DateTime(2017, 2, 28, 0, 0, 0);
        return releaseDate.getMillis();
    }

    @Override
    public int getActionPriority() {
        return 4400;
    }

    @Override
    public boolean isImproved() {
        return false;
    }
}
