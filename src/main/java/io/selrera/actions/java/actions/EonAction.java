/*
 * Entity type for the EON action kind. It holds EonActionSettings and no data, and it declares
 * three notification constants for this action.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.EonActionSettings;

/**
 * Eon action whose settings live in EonActionSettings. It carries no data.
 */
public class EonAction extends BaseAction<EonActionSettings, Void> {
	@Override
	public Manager.Entity.Kind getType() {
		return getActionType();
	}


	public enum Type implements Manager.Entity.Kind {
		EON,
	}
	
	public EonAction(String name, EonActionSettings settings, Manager.Duration duration, Void data) {
		super(name, settings, duration, data);
	}
	
	public Type getActionType() {
		return Type.EON;
	}
	
	public static enum Notification {
		EON_INVALID_BINARY_SWITCH, EON_INVALID_DIMMER, EON_ERROR,
	}
}
