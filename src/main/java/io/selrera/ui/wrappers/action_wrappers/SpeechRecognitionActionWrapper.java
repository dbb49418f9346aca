/*
 * Describes the speech recognition action to the UI, using string resources, icons, a fixed header
 * colour, the PHONE_CONTROL category and a priority value. It needs no provider and starts from a
 * default SpeechRecognitionSettings. It defines no field wrappers of its own, so it relies on
 * whatever ActionWrapperAdapter provides.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.SpeechRecognitionAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SpeechRecognitionSettings;
import io.selrera.ui.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpeechRecognitionActionWrapper extends ActionWrapperAdapter<SpeechRecognitionSettings> {

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_speech_recognition_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_speech_recognition_description);
    }

    /**
     * The settings are ignored: the custom description is the same resource as the general
     * description, so it never varies with configuration.
     */
    @Override
    public String getCustomDescription(SpeechRecognitionSettings settings) {
        return Android.getInstance().getApplication().getString(R.string.action_speech_recognition_description);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText keeps any styling present in the resource, unlike getString.
        return Android.getInstance().getApplication().getText(R.string.action_speech_recognition_read_more_text);
    }

    @Override
    public Manager.Entity.Kind getType() {
        return SpeechRecognitionAction.Type.SPEECH_RECOGNITION;
    }

    @Override
    public SpeechRecognitionSettings defaultSettings() {
        return new SpeechRecognitionSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        // Returns an empty, new set, so the action can be added without any provider being
        // configured.
        return new HashSet<>();
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_speech_recognition_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_speech_recognition_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_speech_recognition);
    }

    @Override
    public int getHeaderGradientColor() {
        // The header gradient is a fixed colour parsed from a hex string.
        return Color.parseColor("#fa2854");
    }

    @Override
    public List<ActionCategory> getCategories() {
        return Collections.singletonList(ActionCategory.PHONE_CONTROL);
    }

    @Override
    public int getActionPriority() {
        return 2700;
    }
}
