/*
 * Combines a usernames field with a call-type selection. Both are exposed as children, usernames
 * first, and isValid is not overridden here.
 */
package io.selrera.settings.android.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.PlainStringField;
import io.selrera.settings.java.fields.SkypeCallTypeField;

public class SkypeSettings extends CompositeCondition {

	/**
	 * The usernames are held in a single plain string field.
	 */
	private final PlainStringField usernamesField;
    private final SkypeCallTypeField skypeCallTypeField;

    public SkypeSettings() {
		usernamesField = new PlainStringField();
        skypeCallTypeField = new SkypeCallTypeField();
	}

	public SkypeSettings(PlainStringField usernamesField, SkypeCallTypeField skypeCallTypeField) {
		this.usernamesField = usernamesField;
        this.skypeCallTypeField = skypeCallTypeField;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable[]{usernamesField, skypeCallTypeField};
	}

	public PlainStringField getUsernamesField() {
		return usernamesField;
	}

    /**
     * Returns the call-type field itself, not its selected value.
     */
    public SkypeCallTypeField getCallType() {
        return skypeCallTypeField;
    }
}
