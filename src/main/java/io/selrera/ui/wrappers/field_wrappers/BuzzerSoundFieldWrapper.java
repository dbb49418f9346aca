/*
 * Lets the user choose a buzzer sound from the BUZZER_SOUND constants and plays the chosen sound
 * as a preview. The constructor builds the options with localized labels through
 * EnumSelectFieldWrapper.createOptions. When the superclass reports a selection through
 * onValueSelected, the value goes to playBuzzerSound. That method maps the constant to a raw audio
 * resource and hands a new MediaPlayer to playSound.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.media.MediaPlayer;

import com.google.common.base.Function;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable.MatcherBase;
import io.selrera.core.events.Equatable.ScalarValue;
import io.selrera.settings.java.fields.BuzzerSoundField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class BuzzerSoundFieldWrapper extends SoundFieldWrapper {

    @Override
    protected void onValueSelected(MatcherBase value) {
        playBuzzerSound((ScalarValue<BuzzerSoundField.BUZZER_SOUND>)value);
    }

    public BuzzerSoundFieldWrapper(BuzzerSoundField field, String labelText, Notice utils) {
        super(field, labelText, utils, EnumSelectFieldWrapper.createOptions(BuzzerSoundField.BUZZER_SOUND.class, new Function<BuzzerSoundField.BUZZER_SOUND, String>() {
            @Override
            public String apply(BuzzerSoundField.BUZZER_SOUND sound) {
                // Each label is a string resource read from the application context. A constant
                // with no case here reaches the RuntimeException.
                switch (sound) {
                    case AIR_HORN:
                        return Android.getInstance().getApplication().getString(R.string.setting_buzzer_air_horn);
                    case BIKE_HORN:
                        return Android.getInstance().getApplication().getString(R.string.setting_buzzer_bikehorn);
                    case BUZZER:
                        return Android.getInstance().getApplication().getString(R.string.setting_buzzer_buzzer);
                    case DOORBELL:
                        return Android.getInstance().getApplication().getString(R.string.setting_buzzer_doorbell);
                    case TEMPLE_BELL:
                        return Android.getInstance().getApplication().getString(R.string.setting_buzzer_temple_bell);
                    case TRAIN_HORN:
                        return Android.getInstance().getApplication().getString(R.string.setting_buzzer_trainhorn);
                    case SUCCESS:
                        return Android.getInstance().getApplication().getString(R.string.setting_buzzer_success);
                }
                throw new RuntimeException();
            }
        }));
    }

    /**
     * Each call creates a new MediaPlayer from the application context for the matching raw
     * resource. The label switch above and this one must list the same constants, since an
     * unlisted constant throws in both.
     */
    protected void playBuzzerSound(final ScalarValue<BuzzerSoundField.BUZZER_SOUND> sound) {
        switch (sound.value) {
            case AIR_HORN:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.buzzer_air_horn));
                break;
            case BIKE_HORN:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.buzzer_bikehorn));
                break;
            case BUZZER:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.buzzer_buzzer));
                break;
            case DOORBELL:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.buzzer_doorbell));
                break;
            case TEMPLE_BELL:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.buzzer_temple_bell));
                break;
            case TRAIN_HORN:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.buzzer_trainhorn));
                break;
            case SUCCESS:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.buzzer_success));
                break;
            // Reached only for a constant not listed above, for example one added to BUZZER_SOUND
            // without a matching sound resource.
            default:
               throw new RuntimeException();
        }
    }
}
