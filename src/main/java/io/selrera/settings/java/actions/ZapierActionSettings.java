/*
 * Holds one boolean field and turns it into a permission request. When the field is valid and
 * true, getRequiredPermissions asks for Android fine location, and otherwise it defers to the
 * CompositeCondition base. The default constructor starts the field at false.
 */
package io.selrera.settings.java.actions;

import io.selrera.core.events.Bindable;
import io.selrera.core.java.CompositeCondition;
import io.selrera.settings.java.fields.BooleanField;

public class ZapierActionSettings extends CompositeCondition {

	private final BooleanField locationEnabled;

	public ZapierActionSettings() {
		super();
		this.locationEnabled = new BooleanField(false);
	}

	public ZapierActionSettings(BooleanField locationEnabled) {
		this.locationEnabled = locationEnabled;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[]{locationEnabled};
	}

	public BooleanField getLocationNeededField() {
		return locationEnabled;
	}

	@Override
	public String[] getRequiredPermissions() {
		if (locationEnabled.isValid() && locationEnabled.getValue().value)
			return new String[]{"android.permission.ACCESS_FINE_LOCATION"};
		return super.getRequiredPermissions();
	}
}
