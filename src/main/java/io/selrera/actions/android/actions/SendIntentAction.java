/*
 * Defines the entity for sending an Android intent. Through BaseAction it holds its settings,
 * duration and an empty state, and it reports SEND_INTENT as its kind.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendIntentSettings;

public class SendIntentAction extends BaseAction<SendIntentSettings, SendIntentAction.SendIntentState> {


	/**
	 * Delegates to getSendIntentType, so both methods return the same constant.
	 */
	@Override
	public Manager.Entity.Kind getType() {
		return getSendIntentType();
	}

	public SendIntentAction(String uuid, SendIntentSettings settings, Manager.Duration duration, SendIntentState data) {
		super(uuid, settings, duration, data);
	}

	public Type getSendIntentType() {
		return Type.SEND_INTENT;
	}
	public enum Type implements Manager.Entity.Kind {
		SEND_INTENT
	}
	public enum Notification {
		SEND_INTENT_ERROR
	}
	public static class SendIntentState {
	}
}
