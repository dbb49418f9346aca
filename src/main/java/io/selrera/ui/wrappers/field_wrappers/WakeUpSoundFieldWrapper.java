/*
 * Offers the four MUSIC_MODE constants as a sound field with localized labels and plays a preview
 * when one is chosen. onValueSelected passes the selection to playSelectedSound. That method
 * creates a MediaPlayer for the bundled raw sound of MELODY, ROOSTER or BEEP and hands it to
 * playSound; CUSTOM plays nothing.
 */
package io.selrera.ui.wrappers.field_wrappers;

import android.media.MediaPlayer;

import com.google.common.base.Function;
import io.selrera.core.android.services.Android;
import io.selrera.core.events.Equatable;
import io.selrera.settings.java.fields.WakeUpSoundField;
import io.selrera.ui.R;
import io.selrera.ui.utils.Notice;

public class WakeUpSoundFieldWrapper extends SoundFieldWrapper {

	public WakeUpSoundFieldWrapper(WakeUpSoundField field, String fieldName, Notice notice) {
		super(field, fieldName, notice, EnumSelectFieldWrapper.createOptions(WakeUpSoundField.MUSIC_MODE.class, new Function<WakeUpSoundField.MUSIC_MODE, String>() {
			@Override
			public String apply(WakeUpSoundField.MUSIC_MODE input) {
				return getLabel(input);
			}

			private String getLabel(WakeUpSoundField.MUSIC_MODE mode) {
				switch (mode)
				{
					case MELODY:
						return Android.getInstance().getApplication().getString(R.string.setting_wakeup_sound_melody);
					case ROOSTER:
						return Android.getInstance().getApplication().getString(R.string.setting_wakeup_sound_rooster);
					case BEEP:
						return Android.getInstance().getApplication().getString(R.string.setting_wakeup_sound_beep);
					case CUSTOM:
						return Android.getInstance().getApplication().getString(R.string.setting_wakeup_sound_drive_custom);
				}
				throw new RuntimeException();
			}
		}));
	}

	@Override
	protected void onValueSelected(Equatable.MatcherBase value) {
		// The raw cast assumes every selected value is a ScalarValue holding a MUSIC_MODE.
		playSelectedSound((Equatable.ScalarValue) value);
	}

	// Custom sounds have no bundled preview.
	protected void playSelectedSound(Equatable.ScalarValue<WakeUpSoundField.MUSIC_MODE> value) {
		switch (value.value)
		{
			case MELODY:
				// A new player is created on each selection; MediaPlayer.create returns null if
				// the resource cannot be prepared, and that null goes to playSound as is.
				playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.wake_up_melody));
				break;
			case ROOSTER:
				playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.wake_up_rooster));
				break;
			case BEEP:
				playSound(MediaPlayer.create(Android.getInstance().getApplication(), R.raw.wake_up_beep));
				break;
			case CUSTOM:
				break;
			default:
				// Only a constant without a case above reaches this.
				throw new RuntimeException();
		}
	}
}
