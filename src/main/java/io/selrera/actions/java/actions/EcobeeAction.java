/*
 * Entity for a thermostat action of kind ECOBEE: it holds EcobeeThermostatAction settings and no
 * data, and getType answers through getActionType.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.EcobeeThermostatAction;

public class EcobeeAction extends BaseAction<EcobeeThermostatAction, Void> {
	@Override
	public Manager.Entity.Kind getType() {
		return getActionType();
	}


	public enum Type implements Manager.Entity.Kind {
		ECOBEE,
	}
	
	public EcobeeAction(String id, EcobeeThermostatAction settings, Manager.Duration duration, Void data) {
		super(id, settings, duration, data);
	}
	
	public Type getActionType() {
		return Type.ECOBEE;
	}
}
