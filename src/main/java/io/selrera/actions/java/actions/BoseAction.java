/*
 * Defines the Bose action entity: a BaseAction with BoseActionSettings and no data. Both getType
 * and getActionType report the single kind BOSE.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.BoseActionSettings;

public class BoseAction extends BaseAction<BoseActionSettings, Void> {

	public BoseAction(String id, BoseActionSettings settings, final Manager.Duration duration, final Void data) {
		super(id, settings, duration, data);
	}

	@Override
	public Manager.Entity.Kind getType() {
		return getActionType();
	}

	public Type getActionType() {
		return Type.BOSE;
	}

	public static enum Type implements Manager.Entity.Kind {
		BOSE
	}
}
