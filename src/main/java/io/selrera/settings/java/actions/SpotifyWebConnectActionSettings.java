/*
 * Groups the six fields that configure a Spotify Web Connect action and decides whether their
 * combination is complete. Both constructors set every field once, and the fields are public and
 * final, so callers read them directly rather than through getters. getChildren lists all six in a
 * fixed order whatever the action type, while isValid checks only the fields that the chosen
 * action type uses.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.events.Equatable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.MusicNavigateField;
import io.selrera.settings.java.fields.SpotifyWebConnectActionTypeField;
import io.selrera.settings.java.fields.SpotifyWebConnectDeviceTypeField;
import io.selrera.settings.java.fields.SpotifyWebConnectUriTypeField;
import io.selrera.settings.java.fields.ItemField;
import io.selrera.settings.java.fields.UriField;

public class SpotifyWebConnectActionSettings extends CompositeCondition {
	public final SpotifyWebConnectActionTypeField actionTypeField;
	public final MusicNavigateField navigateField;
	public final SpotifyWebConnectDeviceTypeField deviceTypeField;
	public final SpotifyWebConnectUriTypeField uriTypeField;
	public final UriField extraField;
	public final ItemField chooseField;

	public SpotifyWebConnectActionSettings() {
		actionTypeField = new SpotifyWebConnectActionTypeField();
		navigateField = new MusicNavigateField();
		deviceTypeField = new SpotifyWebConnectDeviceTypeField();
		uriTypeField = new SpotifyWebConnectUriTypeField();
		extraField = new UriField();
		chooseField = new ItemField();
	}

	public SpotifyWebConnectActionSettings(SpotifyWebConnectActionTypeField actionTypeField, MusicNavigateField navigateField, SpotifyWebConnectDeviceTypeField deviceTypeField, SpotifyWebConnectUriTypeField uriTypeField, UriField extraField, ItemField chooseField) {
		this.actionTypeField = actionTypeField;
		this.navigateField = navigateField;
		this.deviceTypeField = deviceTypeField;
		this.uriTypeField = uriTypeField;
		this.extraField = extraField;
		this.chooseField = chooseField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[] { actionTypeField, navigateField, deviceTypeField, uriTypeField, extraField, chooseField };
	}

	/**
	 * A missing action type fails at once. The CONTROLS type needs only the navigate field. Every
	 * other type needs valid device, URI type and extra fields, and also the choose field when the
	 * device type is CHOOSE.
	 */
	@Override
	public boolean isValid() {
		Equatable.ScalarValue<SpotifyWebConnectActionTypeField.ACTION_TYPE> actionType = actionTypeField.getValue().value;
		if (actionType == null)
			return false;
		if (actionType.value.equals(SpotifyWebConnectActionTypeField.ACTION_TYPE.CONTROLS))
			return navigateField.isValid();
		else {
			// The device field is validated before its value is read below, so the device type
			// lookup only runs on a field that passed its own check.
			if (!deviceTypeField.isValid())
				return false;
			SpotifyWebConnectDeviceTypeField.DEVICE_TYPE deviceType = deviceTypeField.getValue().value.value;
			if (deviceType == SpotifyWebConnectDeviceTypeField.DEVICE_TYPE.CHOOSE && !chooseField.isValid())
				return false;
			return uriTypeField.isValid() && extraField.isValid();
		}
	}
}
