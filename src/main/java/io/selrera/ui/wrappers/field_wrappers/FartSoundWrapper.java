/*
 * Builds a sound-picker field for the FART_SOUND enum and plays a preview when the user picks a
 * value. The constructor's label function reads each option's text from Android string resources.
 * onValueSelected casts the picked value and passes it to playSelectedSound. playSelectedSound
 * maps the constant to a raw audio resource and hands a new MediaPlayer to the inherited
 * playSound. RANDOM has a label but plays no preview.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.media.MediaPlayer;

import com.google.common.base.Function;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.FartSoundField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class FartSoundWrapper extends SoundFieldWrapper {

    public FartSoundWrapper(FartSoundField field, String label, Notice notice) {
        // Labels come from the application's string resources, so Android resolves them for the
        // current locale. The switch supplies one label per constant when createOptions builds the
        // options.
        super(field, label, notice, EnumSelectFieldWrapper.createOptions(FartSoundField.FART_SOUND.class, new Function<FartSoundField.FART_SOUND, String>() {
            @Override
            public String apply(FartSoundField.FART_SOUND value) {
                switch (value) {
                    case DOUBLE:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_double);
                    case DOUBLE_MESSY:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_double_messy);
                    case QUADRUPEL:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_quadrupel);
                    case REGULAR:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_regular);
                    case SEMI_DOUBLE:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_semi_double);
                    case SHORT_AND_CLEAN:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_short_and_clean);
                    case SHORT_AND_MESSY:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_short_and_messy);
                    case SMELLY:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_smelly);
                    case STANDARD:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_standard);
                    case BAD_STOMACH:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_bad_stomach);
                    case TIGHT:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_tight);
                    case TOILET:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_toilet);
                    case TRIPLE:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_triple);
                    case RANDOM:
                        return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_random);

                }
                // Reached only for a constant that has no label case above.
                throw new RuntimeException();
            }
        }));
    }

    @Override
    protected void onValueSelected(Equatable.MatcherBase value) {
        // The cast requires the selected value to be a ScalarValue of FART_SOUND; any other
        // matcher type throws ClassCastException here.
        playSelectedSound((Equatable.ScalarValue<FartSoundField.FART_SOUND>) value);
    }

    /**
     * Creates one MediaPlayer per selection from the application context and passes it to
     * playSound. MediaPlayer.create returns null when the resource cannot be prepared, and that
     * null is passed on unchanged.
     */
    protected void playSelectedSound(Equatable.ScalarValue<FartSoundField.FART_SOUND> value) {
        // value.value is the enum constant; a null inside the ScalarValue would make this switch
        // throw NullPointerException.
        switch (value.value) {
            case DOUBLE:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_fart_double));
                break;
            case DOUBLE_MESSY:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_fart_double_messy));
                break;
            case QUADRUPEL:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_fart_quadrupel));
                break;
            case REGULAR:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_fart_regular));
                break;
            case SEMI_DOUBLE:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_fart_semi_double));
                break;
            case SHORT_AND_CLEAN:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_fart_short_and_clean));
                break;
            case SHORT_AND_MESSY:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_fart_short_and_messy));
                break;
            case SMELLY:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_fart_smelly));
                break;
            case STANDARD:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_fart_standard));
                break;
            case BAD_STOMACH:
                // BAD_STOMACH previews the action_fart_standard_2 resource rather than a resource
                // named after itself.
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_fart_standard_2));
                break;
            case TIGHT:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_fart_tight));
                break;
            case TOILET:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_fart_toilet));
                break;
            case TRIPLE:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.action_fart_triple));
                break;
            // RANDOM maps to no resource here, so selecting it plays nothing.
            case RANDOM:
                break;
            default:
                // Only a constant missing from the cases above gets here.
                throw new RuntimeException();
        }
    }
}
