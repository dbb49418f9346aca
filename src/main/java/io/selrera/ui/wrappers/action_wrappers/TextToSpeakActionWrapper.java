/*
 * Describes the text-to-speech action over a TripleFieldAction. The first field holds the text,
 * the second a tempo number and the third the language. getFieldWrappers returns one editor per
 * field in that order, and getCustomDescription summarizes by the chosen language alone.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.TextToSpeakAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TripleFieldAction;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;
import io.selrera.ui.wrappers.field_wrappers.DoubleFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.LanguageFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.MultiLineTextFieldWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class TextToSpeakActionWrapper extends ActionWrapperAdapter<TripleFieldAction> {
    @Override
    public Manager.Entity.Kind getType() {
        return TextToSpeakAction.Type.TEXT_TO_SPEAK;
    }

    @Override
    public TripleFieldAction defaultSettings() {
        return new TripleFieldAction();
    }

    @Override
    public Set<String> requiredProviders() {
        // Returns a new empty set on each call, so no provider is listed as needed.
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_text_to_speak_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_text_to_speak_description);
    }

    @Override
    public String getCustomDescription(TripleFieldAction actionSettings) {
        // The summary is only the language string from the third field's value; neither the text
        // nor the tempo appears in it.
        return actionSettings.getThirdField().getValue().value.language;
    }

    @Override
    public CharSequence getReadMoreText() {
        return Android.getInstance().getApplication().getText(R.string.action_text_to_speak_read_more);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_text_speech_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        // Loads the small icon from its drawable resource through ContextCompat, which picks the
        // variant suited to the running platform version.
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_text_speech_icon_smal);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_text_speech_image);
    }

    @Override
    public int getHeaderGradientColor() {
        return Color.parseColor("#EBCDD7");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(TripleFieldAction settings) {
        final MultiLineTextFieldWrapper textFieldWrapper = new MultiLineTextFieldWrapper(settings.getFirstField(), Android.getInstance().getApplication().getResources().getString(R.string.action_text_to_speak_text_label), null);
        // The editor held in languageWrapper edits the second field as the tempo, limited to 0.1
        // through 2.0. It carries a Notice built from a title resource and a text resource.
        final DoubleFieldWrapper languageWrapper = new DoubleFieldWrapper(settings.getSecondField(), Android.getInstance().getApplication().getResources().getString(R.string.action_text_to_speak_tempo_label), new Notice(Android.getInstance().getApplication().getResources().getString(R.string.action_text_to_speak_tempo_title), Android.getInstance().getApplication().getResources().getString(R.string.action_text_to_speak_tempo_text)), 0.1, 2.0);
        // The third field gets a language picker, whose value is what getCustomDescription
        // returns.
        final LanguageFieldWrapper localWrapper = new LanguageFieldWrapper(settings.getThirdField(), Android.getInstance().getApplication().getResources().getString(R.string.action_text_to_speak_language_label), null);
        // Editors are added in field order (text, tempo, language), and that is the order in the
        // returned list.
        List<FieldWrapper> wrappers = new ArrayList<>();
        wrappers.add(textFieldWrapper);
        wrappers.add(languageWrapper);
        wrappers.add(localWrapper);
        return wrappers;
    }

    @Override
    public List<ActionWrapper.ActionCategory> getCategories() {
        // Lists the action under the phone-control category only.
        return Collections.singletonList(ActionWrapper.ActionCategory.PHONE_CONTROL);
    }

    @Override
    public long getReleaseDate() {
        // Builds the date with Joda-Time in the default time zone and returns it as epoch
        // milliseconds.
        return new DateTime(2016, 7, 10, 0, 0, 0).getMillis();
    }

    @Override
    public int getActionPriority() {
        // Fixed priority value returned as is.
        return 5000;
    }

}
