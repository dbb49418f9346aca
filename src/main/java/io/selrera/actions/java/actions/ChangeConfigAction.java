/*
 * Defines the change-config action entity: a BaseAction with ChangeConfigActionSettings and no
 * data, which reports the kind CHANGE_CONFIG.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.ChangeConfigActionSettings;

public class ChangeConfigAction extends BaseAction<ChangeConfigActionSettings, Void> {

	public ChangeConfigAction(String id, ChangeConfigActionSettings settings, final Manager.Duration duration, final Void data) {
		super(id, settings, duration, data);
	}

	@Override
	public Manager.Entity.Kind getType() {
		return getActionType();
	}

	public Type getActionType() {
		return Type.CHANGE_CONFIG;
	}

	public static enum Type implements Manager.Entity.Kind {
		CHANGE_CONFIG
	}

	/**
	 * Two error kinds: an invalid button and an invalid config.
	 */
	public static enum Notification {
		INVALID_BUTTON_ERROR,
		INVALID_CONFIG_ERROR
	}
}
