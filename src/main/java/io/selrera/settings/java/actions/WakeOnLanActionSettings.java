package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PlainStringField;

/**
 * Two plain string fields, a MAC address and a broadcast address, listed as children. isValid
 * is not overridden here, so no action-specific rule ties them together.
 */
public class WakeOnLanActionSettings extends CompositeCondition {
	private final PlainStringField macAddress;
	private final PlainStringField broadcastAddress;

	public PlainStringField getBroadcastAddressField() {
		return broadcastAddress;
	}

	public PlainStringField getMacAddressField() {
		return macAddress;
	}

	public WakeOnLanActionSettings() {
		this.macAddress = new PlainStringField();
		this.broadcastAddress = new PlainStringField();
	}

	public WakeOnLanActionSettings(PlainStringField macAddress, PlainStringField broadcastAddress) {
		this.macAddress = macAddress;
		this.broadcastAddress = broadcastAddress;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{
				macAddress,
				broadcastAddress
		};
	}
}
