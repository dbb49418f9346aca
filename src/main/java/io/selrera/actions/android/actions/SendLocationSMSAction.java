/*
 * Defines the entity for sending a location by SMS. Through BaseAction it holds its settings,
 * duration and an empty state, and it reports SEND_LOCATION_SMS as its kind. Its Notification enum
 * lists two events, NO_LOCATION_ERROR and SMS_DELIVERED.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.SendLocationSmsSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendLocationSMSAction extends BaseAction<SendLocationSmsSettings, SendLocationSMSAction.SendLocationSmsState> {
    private static final Logger logger = LoggerFactory.getLogger(SendLocationSMSAction.class);
	/**
	 * Delegates to getSendLocationSmsType, so both methods always give the same constant.
	 */
	@Override
	public Manager.Entity.Kind getType() {
		return getSendLocationSmsType();
	}

	public SendLocationSMSAction(String uuid, SendLocationSmsSettings settings, Manager.Duration duration, SendLocationSmsState data) {
		super(uuid, settings, duration, data);
	}

	public Type getSendLocationSmsType() {
		return Type.SEND_LOCATION_SMS;
	}
	public enum Type implements Manager.Entity.Kind {
		SEND_LOCATION_SMS
	}
	public enum Notification {
		NO_LOCATION_ERROR, SMS_DELIVERED
	}
	public static class SendLocationSmsState {

	}
}
