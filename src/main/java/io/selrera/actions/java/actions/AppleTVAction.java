/*
 * Defines the Apple TV action entity: a BaseAction that carries AppleTvActionSettings and no data.
 * Both getType and getActionType report the single kind APPLE_TV.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.AppleTvActionSettings;

public class AppleTVAction extends BaseAction<AppleTvActionSettings, Void> {

	public AppleTVAction(String id, AppleTvActionSettings settings, final Manager.Duration duration, final Void data) {
		super(id, settings, duration, data);
	}

	@Override
	public Manager.Entity.Kind getType() {
		return getActionType();
	}

	public Type getActionType() {
		return Type.APPLE_TV;
	}

	/**
	 * The executer and the serializer for this action return this same constant from their
	 * getType.
	 */
	public static enum Type implements Manager.Entity.Kind {
		APPLE_TV
	}
}
