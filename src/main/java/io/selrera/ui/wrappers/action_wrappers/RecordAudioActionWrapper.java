/*
 * Describes the audio recording action to the settings UI. Its name, description, read-more text,
 * icons and header color come from application resources, and it needs no provider. It marks
 * itself as improved and computes a release timestamp with Joda-Time.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.actions.android.actions.RecordAudioAction;
import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.RecordAudioSettings;
import io.selrera.ui.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class RecordAudioActionWrapper extends ActionWrapperAdapter<RecordAudioSettings> {
	@Override
	public Manager.Entity.Kind getType() {
		return RecordAudioAction.Type.RECORD_AUDIO;
	}

	@Override
	public RecordAudioSettings defaultSettings() {
		return new RecordAudioSettings();
	}

	/**
	 * A new, empty set is returned on every call because no provider has to be connected.
	 */
	@Override
	public Set<String> requiredProviders() {
		return new HashSet<>();
	}

	@Override
	public String getName() {
		return Android.getInstance().getApplication().getString(R.string.action_record_audio_name);
	}

	@Override
	public String getDescription() {
		return Android.getInstance().getApplication().getString(R.string.action_record_audio_description);
	}

	/**
	 * The settings are ignored and the general description string is reused, so every
	 * configuration shows the same text.
	 */
	@Override
	public String getCustomDescription(RecordAudioSettings settings) {
		return Android.getInstance().getApplication().getString(R.string.action_record_audio_description);
	}

	@Override
	public CharSequence getReadMoreText() {
		return Android.getInstance().getApplication().getText(R.string.action_record_audio_read_more_text);
	}

	@Override
	public Drawable getIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_record_audio_icon);
	}

	@Override
	public Drawable getSmallIcon() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_record_audio_icon_small);
	}

	@Override
	public Drawable getHeaderBackground() {
		return ContextCompat.getDrawable(Android.getInstance().getApplication(), R.drawable.action_record_audio_image);
	}

	/**
	 * The six hex digits become an opaque color through Color.parseColor.
	 */
	@Override
	public int getHeaderGradientColor() {
		return Color.parseColor("#5535B8");
	}

	@Override
	public List<ActionWrapper.ActionCategory> getCategories() {
		return Collections.singletonList(ActionWrapper.ActionCategory.PHONE_CONTROL);
	}

	/**
	 * Computes epoch milliseconds for midnight on a fixed day in the default time zone on every
	 * call, so the result depends on the device's zone; the leading zero in the month is an octal
	 * literal that equals its decimal value.
	 */
	@Override
	public long getReleaseDate() {
		return new DateTime(2016, 04, 15, 0, 0, 0).getMillis();
	}

	@Override
	public int getActionPriority() {
		return 3500;
	}

	/**
	 * Returns a constant true that does not depend on any settings.
	 */
	@Override
	public boolean isImproved() {
		return true;
	}
}
