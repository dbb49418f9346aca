/*
 * Gathers recipients, a message body, two boolean flags and a send mode for a location SMS action,
 * and declares that it needs the Android fine location permission. isValid is not overridden here.
 * The getters expose each field directly, while the children array fixes the order seen by the
 * composite condition.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.PhoneNumbersField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.SendLocationSMSModeField;

public class SendLocationSmsSettings extends CompositeCondition {
	private final PhoneNumbersField phoneNumbersField;
    private final PlainStringField bodyField;
	private final BooleanField notificationField;
    private final BooleanField alarmField;
    private final SendLocationSMSModeField sendLocationSMSModeField;

	public SendLocationSmsSettings() {
		phoneNumbersField = new PhoneNumbersField();
        bodyField = new PlainStringField();
		// Both the notification and alarm flags start false under the default constructor.
		notificationField = new BooleanField(false);
		alarmField = new BooleanField(false);
		sendLocationSMSModeField = new SendLocationSMSModeField();
	}

	/**
	 * Parameter order matches field order, with the alarm flag before the mode, which is the
	 * reverse of their order in the children array.
	 */
	public SendLocationSmsSettings(PhoneNumbersField phoneNumbersField, PlainStringField bodyField,
								   BooleanField notificationField, BooleanField alarmField, SendLocationSMSModeField sendLocationSMSModeField) {
		this.phoneNumbersField = phoneNumbersField;
        this.bodyField = bodyField;
		this.notificationField = notificationField;
        this.alarmField = alarmField;
		this.sendLocationSMSModeField = sendLocationSMSModeField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		// Children order differs from field order: the mode field comes before the alarm flag.
		// Keep this in mind wherever children are matched by index.
		return new Bindable[]{phoneNumbersField, bodyField, notificationField, sendLocationSMSModeField, alarmField};
	}

	/**
	 * The getters return fields by name, so changing the children order does not affect them.
	 */
	public BooleanField getAlarmField() {
		return alarmField;
	}

	public PhoneNumbersField getReceiversField() {
		return phoneNumbersField;
	}

	public PlainStringField getBodyField() {
		return bodyField;
	}

	public BooleanField getNotificationField() {
		return notificationField;
	}

	public SendLocationSMSModeField getModeField() {
		return sendLocationSMSModeField;
	}

	@Override
	public String[] getRequiredPermissions() {
		return new String[]{"android.permission.ACCESS_FINE_LOCATION"};
	}
}
