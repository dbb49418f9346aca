/*
 * Describes the hub version of the play-sound action to the UI. It declares its own entity kind
 * through the nested enum, reuses the play-sound name, description and drawables, and exposes one
 * sound picker built on the settings' soundField, which getCustomDescription reads back by name.
 * availableForHubApiVersion limits the action to hubs reporting API version 4 or later.
 */
package io.selrera.ui.wrappers.action_wrappers;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.hub.actions.PlaySoundHubSettings;
import io.selrera.ui.R;
import io.selrera.ui.wrappers.field_wrappers.FieldWrapper;
import io.selrera.ui.wrappers.field_wrappers.PlaySoundHubWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class PlaySoundHubActionWrapper extends ActionWrapperAdapter<PlaySoundHubSettings> {

	@Override
	public Manager.Entity.Kind getType() {
		// Type resolves to the nested enum below, so this action has a kind constant of its own
		// rather than one from the actions package.
		return Type.PLAY_SOUND_HUB;
	}

	@Override
	public PlaySoundHubSettings defaultSettings() {
		return new PlaySoundHubSettings();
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
	public String getCustomDescription(PlaySoundHubSettings settings) {
		// A null from getValue() or its value throws NullPointerException; a null name is
		// concatenated as the text null.
		String name = settings.soundField.getValue().value.name;
		// Only the description_2 prefix is used, and no loop setting is read here.
		return Android.getInstance().getApplication().getString(R.string.action_play_sound_custom_description_2) + name;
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
	public List<FieldWrapper> getFieldWrappers(PlaySoundHubSettings settings) {
		// The label is a fixed English string rather than a string resource.
		PlaySoundHubWrapper f = new PlaySoundHubWrapper(settings.soundField, "Sound", null);
		List<FieldWrapper> fieldWrappers = new ArrayList<>();
		fieldWrappers.add(f);
		return fieldWrappers;
	}

	@Override
	public List<ActionCategory> getCategories() {
		return Arrays.asList(ActionCategory.MUSIC);
	}

	@Override
	public long getReleaseDate() {
		// Joda's DateTime without an explicit zone uses the default time zone, so the millisecond
		// value depends on the device's zone.
		return new DateTime(2018, 6, 12, 0, 0, 0).getMillis();
	}

	@Override
	public boolean availableForHubApiVersion(int apiVersion) {
		// Example: an apiVersion of 3 returns false, while 4 and every higher value return true.
		return apiVersion >= 4;
	}

	@Override
	public int getActionPriority() {
		return 3600;
	}

	@Override
	public int getHeaderGradientColor() {
		return 0xFF000000;
	}

	@Override
	public CharSequence getReadMoreText() {
		// Fixed English text rather than a resource; the two paragraphs are joined with a blank
		// line.
		return "This action lets you use the 3.5 mm audio jack on the Flic Hub to playback audio. Maybe you need a cool doorbell? How about a buzzer for an improvised Jeopardy game? You decide what to use it for!"
				+ "\n\n" + "Pro tip: If you only assign an action to Single Click, then the latency will be lower.";
	}

	/**
	 * Kind unique to this wrapper; getType returns its single constant.
	 */
	public enum Type implements Manager.Entity.Kind {
		PLAY_SOUND_HUB
	}
}
