/*
 * Builds a sound-picker field for the FIND_MY_PHONE_SOUND enum with fixed English labels and plays
 * a preview of the chosen sound. onValueSelected casts the picked value and passes it to
 * playSelectedSound. playSelectedSound maps each constant to a raw resource, except NONE, which
 * plays nothing.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.media.MediaPlayer;

import com.google.common.base.Function;

import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.FindMyPhoneSoundField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class FindMyPhoneSoundWrapper extends SoundFieldWrapper {

    public FindMyPhoneSoundWrapper(FindMyPhoneSoundField field, String label, Notice notice) {
        super(field, label, notice, EnumSelectFieldWrapper.createOptions(FindMyPhoneSoundField.FIND_MY_PHONE_SOUND.class, new Function<FindMyPhoneSoundField.FIND_MY_PHONE_SOUND, String>() {
            @Override
            public String apply(FindMyPhoneSoundField.FIND_MY_PHONE_SOUND value) {
                switch (value) {
                    case NONE:
                        return "No Sound";
                    case WHISTLE:
                        return "Whistle";
                    case DRUMS:
                        return "Drums";
                    case HELLO:
                        return "Hello";
                    case SIREN:
                        return "Siren";
                }
                // Any constant without a label case above throws here.
                throw new RuntimeException();
            }
        }));
    }

    @Override
    protected void onValueSelected(Equatable.MatcherBase value) {
        // Requires the selected value to be a ScalarValue of FIND_MY_PHONE_SOUND; another type
        // throws ClassCastException.
        playSelectedSound((Equatable.ScalarValue<FindMyPhoneSoundField.FIND_MY_PHONE_SOUND>) value);
    }

    /**
     * Each playable choice gets a new MediaPlayer built from the application context and handed to
     * the inherited playSound.
     */
    protected void playSelectedSound(Equatable.ScalarValue<FindMyPhoneSoundField.FIND_MY_PHONE_SOUND> value) {
        switch (value.value) {
            case WHISTLE:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.find_my_phone_whistling));
                break;
            case DRUMS:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.find_my_phone_drums));
                break;
            case HELLO:
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.find_my_phone_hello));
                break;
            case SIREN:
                // SIREN previews the find_my_phone_alarm resource.
                playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.find_my_phone_alarm));
                break;
            // NONE is the "No Sound" option, so no MediaPlayer is created.
            case NONE:
                break;
            default:
                // Reached only by a constant without a case above.
                throw new RuntimeException();
        }
    }
}
