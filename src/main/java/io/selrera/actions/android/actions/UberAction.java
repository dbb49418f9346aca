/*
 * Declares the Uber action with ConditionalAction settings, an empty data class and the single
 * UBER kind, which getType returns through getUberType.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.ConditionalAction;

public class UberAction extends BaseAction<ConditionalAction, UberAction.UberData> {

	public static class UberData
	{}

	/**
	 * Nested enum with three constants. It does not implement Manager.Entity.Kind and is separate
	 * from Type.
	 */
	public enum Notification
	{
		REQUEST_UNAVAILABLE,
		REQUEST_ERROR,
		UBERX_UNAVAILABLE
	}

	@Override
	public Manager.Entity.Kind getType() {
		return getUberType();
	}

	public UberAction(String id, ConditionalAction settings, Manager.Duration duration, UberData data) {
		super(id, settings, duration, data);
	}

	public Type getUberType() {
		return Type.UBER;
	}

	public enum Type implements Manager.Entity.Kind {
		UBER
	}
}
