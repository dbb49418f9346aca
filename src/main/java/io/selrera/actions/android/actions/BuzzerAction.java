package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.BuzzerSettings;

/**
 * Action that plays the chosen buzzer sound. Settings are BuzzerSettings and there is no data. Its
 * kind is always BUZZER.
 */
public class BuzzerAction extends BaseAction<BuzzerSettings, Void> {
	public static enum Notification {
		INVALID_SOUND,
	}
	public static enum Type implements Manager.Entity.Kind {
		BUZZER,
	}

	@Override
	public Manager.Entity.Kind getType() {
		return resolveType();
	}

	public BuzzerAction(String identifier, BuzzerSettings settings, Manager.Duration actionDelay, Void data) {
		super(identifier, settings, actionDelay, data);
	}

	public Type resolveType() {
		return Type.BUZZER;
	}
}
