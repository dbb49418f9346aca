/*
 * Wraps one phone-numbers field for a call action and exposes it as the sole child of the
 * composite condition. It also declares that the action needs the Android call-phone permission.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PhoneNumbersField;

public class PhoneCallSettings extends CompositeCondition {
	private final PhoneNumbersField phoneNumbersField;

	public PhoneCallSettings() {
		this.phoneNumbersField = new PhoneNumbersField();
	}

	public PhoneCallSettings(PhoneNumbersField phoneNumbersField) {
		this.phoneNumbersField = phoneNumbersField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{phoneNumbersField};
	}

	public PhoneNumbersField getPhoneContactField() {
		return phoneNumbersField;
	}

	@Override
	public String[] getRequiredPermissions() {
		// A new one-element array is built on every call, so a caller can change the returned
		// array without affecting later results.
		return new String[]{"android.permission.CALL_PHONE"};
	}
}
