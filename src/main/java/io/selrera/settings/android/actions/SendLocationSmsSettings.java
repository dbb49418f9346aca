package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BooleanField;
import io.selrera.settings.java.fields.PhoneNumbersField;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.SendLocationSMSModeField;

public class SendLocationSmsSettings extends CompositeCondition {
	private final PhoneNumbersField phoneNumbersField;
    private final PlainStringField plainStringField;
	private final BooleanField booleanField1;
    private final BooleanField booleanField2;
    private final SendLocationSMSModeField sendLocationSMSModeField;

	public SendLocationSmsSettings() {
		phoneNumbersField = new PhoneNumbersField();
        plainStringField = new PlainStringField();
		// Both boolean options start out false in a fresh settings object.
		booleanField1 = new BooleanField(false);
		booleanField2 = new BooleanField(false);
		sendLocationSMSModeField = new SendLocationSMSModeField();
	}

	public SendLocationSmsSettings(PhoneNumbersField phoneNumbersField, PlainStringField plainStringField,
								   BooleanField booleanField1, BooleanField booleanField2, SendLocationSMSModeField sendLocationSMSModeField) {
		this.phoneNumbersField = phoneNumbersField;
        this.plainStringField = plainStringField;
		this.booleanField1 = booleanField1;
        this.booleanField2 = booleanField2;
		this.sendLocationSMSModeField = sendLocationSMSModeField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		// Children order differs from field order: the mode field comes before the second boolean.
		// Keep this in mind wherever children are matched by index.
		return new Bindable[]{phoneNumbersField, plainStringField, booleanField1, sendLocationSMSModeField, booleanField2};
	}

	public BooleanField getAlarmField() {
		return booleanField2;
	}

	public PhoneNumbersField getReceiversField() {
		return phoneNumbersField;
	}

	public PlainStringField getBodyField() {
		return plainStringField;
	}

	public BooleanField getNotificationField() {
		return booleanField1;
	}

	public SendLocationSMSModeField getModeField() {
		return sendLocationSMSModeField;
	}

	@Override
	public String[] getNames() {
		return new String[]{"android.permission.ACCESS_FINE_LOCATION"};
	}
}
