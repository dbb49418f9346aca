/*
 * Declares the Timely action with TimelyActionConfig settings, an empty data class and the single
 * TIMELY kind, which getType returns through getTimelyType.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.TimelyActionConfig;

public class TimelyAction extends BaseAction<TimelyActionConfig, TimelyAction.TimelyData> {

	public static class TimelyData {}

	@Override
	public Manager.Entity.Kind getType() {
		return getTimelyType();
	}

	public TimelyAction(String id, TimelyActionConfig settings, Manager.Duration duration, TimelyData data) {
		super(id, settings, duration, data);
	}

	public Type getTimelyType() {
		return Type.TIMELY;
	}

	/**
	 * Kind constant shared with TimelyActionExecuter and TimelyActionSerializer.
	 */
	public enum Type implements Manager.Entity.Kind {
		TIMELY
	}
}
