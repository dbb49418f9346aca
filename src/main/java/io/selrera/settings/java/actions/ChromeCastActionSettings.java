/*
 * Holds the fields of a Chromecast action and validates them as a decision tree over the chosen
 * action and navigation. The action and the device are required in every case. A NAVIGATE action
 * then walks navigate, the volume action, and either the volume level or the skip seconds. Any
 * other action needs only the media URL field. getChildren lists all seven fields, in declaration
 * order, for the CompositeCondition base.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.ChromeCastActionField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.VolumeActionField;

public class ChromeCastActionSettings extends CompositeCondition {

	private final ChromeCastActionField action;
	private final PlainStringField mediaUrl;
	private final SingleStringSelectField device;
	private final MusicNavigateField navigate;
	private final VolumeActionField volumeAction;
	private final MultiIntegerField volumeLevel;
	private final MultiIntegerField skipSeconds;

	public SingleStringSelectField getChromeCastField() {
		return device;
	}

	public ChromeCastActionSettings() {
		this.action = new ChromeCastActionField();
		this.mediaUrl = new PlainStringField();
		this.device = new SingleStringSelectField();
		this.navigate = new MusicNavigateField();
		this.volumeAction = new VolumeActionField();
		this.volumeLevel = new MultiIntegerField();
		this.skipSeconds = new MultiIntegerField();
	}

	/**
	 * The parameters come in declaration order, which matches getChildren.
	 */
	public ChromeCastActionSettings(ChromeCastActionField action, PlainStringField mediaUrl, SingleStringSelectField device, MusicNavigateField navigate, VolumeActionField volumeAction, MultiIntegerField volumeLevel, MultiIntegerField skipSeconds) {
		this.action = action;
		this.mediaUrl = mediaUrl;
		this.device = device;
		this.navigate = navigate;
		this.volumeAction = volumeAction;
		this.volumeLevel = volumeLevel;
		this.skipSeconds = skipSeconds;
	}

	public ChromeCastActionField getChromeCastActionField() {
		return action;
	}

	public PlainStringField getYoutubeUrlField() {
		return mediaUrl;
	}

	public MultiIntegerField getSkipField() {
		return skipSeconds;
	}

	public MusicNavigateField getMusicNavigateField() {
		return navigate;
	}

	public VolumeActionField getVolumeAction() {
		return volumeAction;
	}

	public MultiIntegerField getVolumeField() {
		return volumeLevel;
	}

	@Override
	public boolean isValid() {
		if (!action.isValid() || !device.isValid())
			return false;
		final ChromeCastActionField.Action action = this.action.getValue().value.value;
		if (action == ChromeCastActionField.Action.NAVIGATE) {
			if (!this.navigate.isValid())
				return false;
			final MusicNavigateField.NAVIGATE navigate = this.navigate.getValue().value.value;
			// Inside VOLUME, only a SET volume action consults volumeLevel. Any other volume
			// action returns true without checking the level.
			if (navigate == MusicNavigateField.NAVIGATE.VOLUME) {
				if (!volumeAction.isValid())
					return false;
				final VolumeActionField.VOLUME_ACTION volumeAction = this.volumeAction.getValue().value.value;
				if (volumeAction == VolumeActionField.VOLUME_ACTION.SET)
					return this.volumeLevel.isValid();
				return true;
			} else if (navigate == MusicNavigateField.NAVIGATE.SKIP_BACK || navigate == MusicNavigateField.NAVIGATE.SKIP_FORWARD) {
				return skipSeconds.isValid();
			}
			return true;
		} else {
			return mediaUrl.isValid();
		}
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{
				action,
				mediaUrl,
				device,
				navigate,
				volumeAction,
				volumeLevel,
				skipSeconds
		};
	}
}
