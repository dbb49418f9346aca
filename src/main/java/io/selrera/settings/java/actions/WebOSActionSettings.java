/*
 * Holds the fields of a webOS TV action and validates them by the chosen action. The action and
 * the device are always required. NAVIGATE walks navigate, the volume action and the volume level.
 * CHANNEL, LAUNCH_APP and SET_INPUT each need only their own field, and any other action needs
 * nothing more. The fields are public final and also exposed through getters, and getChildren
 * lists all eight for the CompositeCondition base.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.ChannelActionField;
import io.selrera.settings.java.fields.LabeledIdField;
import io.selrera.settings.java.fields.LabeledOptionField;
import io.selrera.settings.java.fields.MultiIntegerField;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SingleStringSelectField;
import io.selrera.settings.java.fields.ValueField;
import io.selrera.settings.java.fields.VolumeActionField;
import io.selrera.settings.java.fields.WebOSActionField;

public class WebOSActionSettings extends CompositeCondition {

	/**
	 * Public final fields can be read directly, but their references cannot be reassigned after
	 * construction.
	 */
	public final SingleStringSelectField device;
	public final MusicNavigateField navigate;
	public final VolumeActionField volumeAction;
	public final MultiIntegerField volumeLevel;

	public final WebOSActionField action;
	public final LabeledIdField app;
	public final LabeledOptionField input;
	public final ChannelActionField channel;

	public WebOSActionField getActionField() {
		return action;
	}

	/**
	 * The parameters come in an order unlike the field declarations, starting with input, action
	 * and channel, so call sites must match this signature.
	 */
	public WebOSActionSettings(LabeledOptionField input, WebOSActionField action, ChannelActionField channel, SingleStringSelectField device, LabeledIdField app, MusicNavigateField navigate, VolumeActionField volumeAction, MultiIntegerField volumeLevel) {
		this.input = input;
		this.action = action;
		this.channel = channel;
		this.device = device;
		this.app = app;
		this.navigate = navigate;
		this.volumeAction = volumeAction;
		this.volumeLevel = volumeLevel;
	}

	@Override
	public boolean isValid() {
		if (!action.isValid() || !device.isValid())
			return false;
		final WebOSActionField.Action action = this.action.getValue().value.value;
		if (action == WebOSActionField.Action.NAVIGATE) {
			if (!this.navigate.isValid())
				return false;
			final MusicNavigateField.NAVIGATE navigate = this.navigate.getValue().value.value;
			if (navigate == MusicNavigateField.NAVIGATE.VOLUME) {
				if (!this.volumeAction.isValid())
					return false;
				VolumeActionField.VOLUME_ACTION volumeAction = this.volumeAction.getValue().value.value;
				// Inside NAVIGATE, only VOLUME with a SET volume action consults volumeLevel.
				// Other navigations and other volume actions fall through to the true below.
				if (volumeAction == VolumeActionField.VOLUME_ACTION.SET)
					return volumeLevel.isValid();
			}
			return true;
		} else if (action == WebOSActionField.Action.CHANNEL) {
			return this.channel.isValid();
		} else if (action == WebOSActionField.Action.LAUNCH_APP) {
			return this.app.isValid();
		} else if (action == WebOSActionField.Action.SET_INPUT) {
			return this.input.isValid();
		} else {
			return true;
		}
	}

	public LabeledIdField getAppField() {
		return app;
	}

	public LabeledOptionField getInputField() {
		return input;
	}

	public ChannelActionField getChannelActionField() {
		return channel;
	}

	public MusicNavigateField getMusicNavigateField() {
		return navigate;
	}

	public SingleStringSelectField getWebOsSelectField() {
		return device;
	}

	public VolumeActionField getVolumeActionField() {
		return volumeAction;
	}

	public MultiIntegerField getVolumeField() {
		return volumeLevel;
	}

	public WebOSActionSettings() {
		this.device = new SingleStringSelectField();
		this.navigate = new MusicNavigateField();
		this.volumeAction = new VolumeActionField();
		// The default volume level is 15, set with explicit generic types on ValueFieldValue and
		// ValueBox.
		this.volumeLevel = new MultiIntegerField(new ValueField.ValueFieldValue<Equatable.ValueBox<Integer>>(new Equatable.ValueBox<Integer>(15)));
		this.action = new WebOSActionField();
		this.app = new LabeledIdField();
		this.input = new LabeledOptionField();
		this.channel = new ChannelActionField();
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{
				action,
				channel,
				device,
				app,
				input,
				navigate,
				volumeAction,
				volumeLevel
		};
	}

}
