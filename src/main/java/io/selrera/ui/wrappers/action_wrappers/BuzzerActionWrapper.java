/*
 * Describes the buzzer action, which plays one chosen sound and needs no provider. Its settings
 * hold a single sound field that getFieldWrappers exposes through one BuzzerSoundFieldWrapper, and
 * getCustomDescription maps the chosen sound to its string resource. The remaining members return
 * fixed resources, colour, category and priority.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.BuzzerAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.BuzzerSettings;
import io.selrera.settings.java.fields.BuzzerSoundField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.BuzzerSoundFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BuzzerActionWrapper extends ActionWrapperAdapter<BuzzerSettings> {

    @Override
    public Manager.Entity.Kind getType() {
        return BuzzerAction.Type.BUZZER;
    }

    @Override
    public BuzzerSettings defaultSettings() {
        return new BuzzerSettings();
    }

    @Override
    public Set<String> requiredProviders() {
        return new HashSet<>();
    }

    @Override
    public String getName() {
        return Android.getInstance().getApplication().getString(R.string.action_buzzer_name);
    }

    @Override
    public String getDescription() {
        return Android.getInstance().getApplication().getString(R.string.action_buzzer_description);
    }

    @Override
    public String getCustomDescription(BuzzerSettings settings) {
        // Unwraps the select value and then its scalar to get the sound enum constant.
        BuzzerSoundField.BUZZER_SOUND buzzerMode = settings.getBuzzerSound().getValue().value.value;
        // Compared by identity against each constant in turn; the first match returns its string
        // resource and ends the method.
        if (buzzerMode == BuzzerSoundField.BUZZER_SOUND.AIR_HORN) {
            return Android.getInstance().getApplication().getString(R.string.setting_buzzer_air_horn);
        } else if (buzzerMode == BuzzerSoundField.BUZZER_SOUND.BIKE_HORN) {
            return Android.getInstance().getApplication().getString(R.string.setting_buzzer_bikehorn);
        } else if (buzzerMode == BuzzerSoundField.BUZZER_SOUND.BUZZER) {
            return Android.getInstance().getApplication().getString(R.string.setting_buzzer_buzzer);
        } else if (buzzerMode == BuzzerSoundField.BUZZER_SOUND.DOORBELL) {
            return Android.getInstance().getApplication().getString(R.string.setting_buzzer_doorbell);
        } else if (buzzerMode == BuzzerSoundField.BUZZER_SOUND.TEMPLE_BELL) {
            return Android.getInstance().getApplication().getString(R.string.setting_buzzer_temple_bell);
        } else if (buzzerMode == BuzzerSoundField.BUZZER_SOUND.TRAIN_HORN) {
            return Android.getInstance().getApplication().getString(R.string.setting_buzzer_trainhorn);
        } else if (buzzerMode == BuzzerSoundField.BUZZER_SOUND.SUCCESS) {
            return Android.getInstance().getApplication().getString(R.string.setting_buzzer_success);
        }
        // Any value not matched above, including null, falls through to the invalid-settings text
        // rather than an empty string.
        return Android.getInstance().getApplication().getString(R.string.action_buzzer_invalid_settings);
    }

    @Override
    public CharSequence getReadMoreText() {
        // getText keeps any styling spans in the read-more resource.
        return Android.getInstance().getApplication().getText(R.string.action_buzzer_read_more_text);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_buzzer_icon);
    }

    @Override
    public Drawable getSmallIcon() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_buzzer_icon_small);
    }

    @Override
    public Drawable getHeaderBackground() {
        return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_buzzer_image);
    }

    @Override
    public int getHeaderGradientColor() {
        // A six-digit hex code gives a fully opaque red.
        return Color.parseColor("#D10000");
    }

    @Override
    public List<FieldWrapper> getFieldWrappers(BuzzerSettings settings) {
        // The explicit FieldWrapper type argument makes singletonList return List<FieldWrapper>
        // instead of List<BuzzerSoundFieldWrapper>, which the declared return type needs; the list
        // cannot be changed.
        return Collections.<FieldWrapper>singletonList(
                new BuzzerSoundFieldWrapper(
                        settings.getBuzzerSound(),
                        Android.getInstance().getApplication().getResources().getString(R.string.settings_sound_label),
                        null
                )
        );
    }

    @Override
    public List<ActionCategory> getCategories() {
        // The buzzer is listed under a single category.
        return Collections.singletonList(ActionCategory.FUN);
    }

    @Override
    public int getActionPriority() {
        return 3700;
    }
}
