/*
 * Describes the fart-sound action to the UI layer: it reports the action's kind, creates default
 * settings, and turns a settings object into localized text, drawables, one category and a single
 * sound picker field. Every text and image is looked up through the application held by the
 * Android singleton, so that singleton must already hold an application when any of these methods
 * runs. getFieldWrappers hands the picker the settings' own sound field, and getCustomDescription
 * reads the chosen sound enum from that field to pick its summary string.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.PlayFartSoundAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.PlayFartSoundSettings;
import io.selrera.settings.java.fields.FartSoundField;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FartSoundWrapper;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayFartSoundActionWrapper extends ActionWrapperAdapter<PlayFartSoundSettings> {
	@Override
	public Manager.Entity.Kind getType() {
		return PlayFartSoundAction.Type.FART_SOUND;
	}

	@Override
	public PlayFartSoundSettings defaultSettings() {
		return new PlayFartSoundSettings();
	}

	@Override
	public Set<String> requiredProviders() {
		// A new empty set is built on each call, meaning the action declares no providers, and a
		// caller that changes the returned set affects no other call.
		return new HashSet<>();
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_play_fart_sound_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_play_fart_sound_description);
	}

	@Override
	public String getCustomDescription(PlayFartSoundSettings s) {
		// Unwraps three nested value holders down to the enum, so a null at getValue() or at
		// either value level throws NullPointerException before any comparison runs.
		FartSoundField.FART_SOUND soundName = s.getFartSoundField().getValue().value.value;
		// Enum constants are compared by identity, so == is enough; each constant maps to its own
		// string resource and the first match returns.
		if (soundName == FartSoundField.FART_SOUND.DOUBLE) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_double);
		}
		if (soundName == FartSoundField.FART_SOUND.DOUBLE_MESSY) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_double_messy);
		}
		if (soundName == FartSoundField.FART_SOUND.QUADRUPEL) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_quadrupel);
		}
		if (soundName == FartSoundField.FART_SOUND.REGULAR) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_regular);
		}
		if (soundName == FartSoundField.FART_SOUND.SEMI_DOUBLE) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_semi_double);
		}
		if (soundName == FartSoundField.FART_SOUND.SHORT_AND_CLEAN) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_short_and_clean);
		}
		if (soundName == FartSoundField.FART_SOUND.SHORT_AND_MESSY) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_short_and_messy);
		}
		if (soundName == FartSoundField.FART_SOUND.SMELLY) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_smelly);
		}
		if (soundName == FartSoundField.FART_SOUND.STANDARD) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_standard);
		}
		if (soundName == FartSoundField.FART_SOUND.BAD_STOMACH) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_bad_stomach);
		}
		if (soundName == FartSoundField.FART_SOUND.TIGHT) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_tight);
		}
		if (soundName == FartSoundField.FART_SOUND.TOILET) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_toilet);
		}
		if (soundName == FartSoundField.FART_SOUND.TRIPLE) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_triple);
		}
		if (soundName == FartSoundField.FART_SOUND.RANDOM) {
			return Android.getInstance().getApplication().getString(R.string.setting_fart_sound_random);
		}

		// Reached when the enum is none of the fourteen constants tested above, which includes a
		// null enum; this fallback is fixed English text rather than a resource.
		return "Invalid settings";
	}

	@Override
	public CharSequence getReadMoreText() {
		// getText is used instead of getString so that any styling spans in the resource survive,
		// which is why the return type is CharSequence.
		return Android.getInstance().getApplication().getText(R.string.action_play_fart_sound_read_more_text);
	}

	@Override
	public Drawable getIcon() {
		// All three drawables are resolved against the application context, so no activity
		// reference is held by these calls.
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_fart_generator_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_fart_generator_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_fart_generator_image);
	}

	@Override
	public int getHeaderGradientColor() {
		// parseColor turns the #RRGGBB string into an ARGB int with alpha fully opaque; a
		// malformed string would throw IllegalArgumentException.
		return Color.parseColor("#82779C");
	}

	@Override
	public List<FieldWrapper> getFieldWrappers(PlayFartSoundSettings settings) {
		// Only the sound picker is exposed, and it wraps the same field object that
		// getCustomDescription reads, so a choice made there changes the later summary.
		return Collections.<FieldWrapper>singletonList(new FartSoundWrapper(settings.getFartSoundField(), Android.getInstance().getApplication().getString(R.string.settings_sound_label), null));
	}

	@Override
	public List<ActionCategory> getCategories() {
		// singletonList is immutable, so callers cannot add categories to the returned list.
		return Collections.singletonList(ActionCategory.FUN);
	}

	@Override
	public int getActionPriority() {
		return 3800;
	}
}
