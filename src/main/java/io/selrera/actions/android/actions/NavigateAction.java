/*
 * Defines the navigation action, a BaseAction configured by a TransportationModeRequirement
 * (destination label and travel mode) and carrying no data; its kind is the single NAVIGATE
 * constant.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TransportationModeRequirement;

public class NavigateAction extends BaseAction<TransportationModeRequirement, Void> {
	public enum Type implements Manager.Entity.Kind {
		NAVIGATE;
	}

	public NavigateAction(String id, TransportationModeRequirement settings, Manager.Duration actionDelay, Void data) {
		super(id, settings, actionDelay, data);
	}

	@Override
	public Manager.Entity.Kind getType() {
		return getNavigateType();
	}

	/**
	 * Typed variant of getType that returns the enum constant.
	 */
	public Type getNavigateType() {
		return Type.NAVIGATE;
	}

	public enum Notification {
		OPEN_GOOGLE_MAPS_ERROR
	}
}
