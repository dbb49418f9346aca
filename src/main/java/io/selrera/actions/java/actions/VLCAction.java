/*
 * Entity for a VLC action that holds VLCActionSettings and Void data and reports the kind VLC. Its
 * constructor passes all four arguments to BaseAction unchanged.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.VLCActionSettings;

public class VLCAction extends BaseAction<VLCActionSettings, Void> {
	@Override
	public Kind getType() {
		return getVlcType();
	}

	public enum Type implements Kind {
		VLC
	}

	public Type getVlcType() {
		return Type.VLC;
	}

	public VLCAction(String uuid, VLCActionSettings settings, Manager.Duration duration, Void data) {
		super(uuid, settings, duration, data);
	}
}
