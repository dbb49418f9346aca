/*
 * Describes the play-sound action to the UI: default settings, localized texts and drawables, and
 * two editable fields, an audio file picker and a loop switch. getFieldWrappers builds wrappers
 * around the settings' file and loop fields, and getCustomDescription reads those same fields
 * back, so the summary follows whatever was picked. All texts and images come from the application
 * held by the Android singleton.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.PlaySoundAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PlaySoundSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.BooleanFieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.FileFieldWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlaySoundActionWrapper extends ActionWrapperAdapter<PlaySoundSettings> {
	@Override
	public Manager.Entity.Kind getType() {
		return PlaySoundAction.Type.PLAY_SOUND;
	}

	@Override
	public PlaySoundSettings defaultSettings() {
		return new PlaySoundSettings();
	}

	@Override
	public Set<String> requiredProviders() {
		return new HashSet<>();
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_play_sound_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_play_sound_description);
	}

	@Override
	public String getCustomDescription(PlaySoundSettings settings) {
		// Only the last path segment is shown; for a path such as music/bell.mp3 the name is
		// bell.mp3. A null path makes the File constructor throw NullPointerException.
		String soundName = new File(settings.getAudioFileField().getValue().path).getName();
		StringBuilder sb = new StringBuilder();
		// The loop flag picks the prefix, description_1 when looping and description_2 otherwise,
		// and the file name is appended with no separator, so any spacing has to be inside the
		// resource string.
		if (settings.getLoopField().getValue().value) {
			return sb.append(Android.getInstance().getApplication().getString(R.string.action_play_sound_custom_description_1)).append(soundName).toString();
		} else {
			return sb.append(Android.getInstance().getApplication().getString(R.string.action_play_sound_custom_description_2)).append(soundName).toString();
		}
	}

	@Override
	public CharSequence getReadMoreText() {
		return Android.getInstance().getApplication().getText(R.string.action_play_sound_read_more_text);
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_play_sound_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_play_sound_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_play_sound_image);
	}

	@Override
	public List<FieldWrapper> getFieldWrappers(PlaySoundSettings settings) {
		// The file picker is restricted to the audio file type.
		FileFieldWrapper f = new FileFieldWrapper(settings.getAudioFileField(), Android.getInstance().getApplication().getString(R.string.settings_play_sound_file_label), null, FileFieldWrapper.FileType.audio);
		BooleanFieldWrapper loop = new BooleanFieldWrapper(settings.getLoopField(), Android.getInstance().getApplication().getString(R.string.settings_play_sound_loop_label), null);
		// The list keeps insertion order, with the file picker before the loop switch.
		List<FieldWrapper> fieldWrappers = new ArrayList<>();
		fieldWrappers.add(f);
		fieldWrappers.add(loop);
		return fieldWrappers;
	}

	@Override
	public List<ActionCategory> getCategories() {
		// Arrays.asList returns a fixed-size list, so callers cannot add or remove categories.
		return Arrays.asList(ActionCategory.PHONE_CONTROL, ActionCategory.MUSIC);
	}

	@Override
	public int getActionPriority() {
		return 3600;
	}

	@Override
	public int getHeaderGradientColor() {
		// 0xFF000000 is opaque black as an ARGB int.
		return 0xFF000000;
	}
}
