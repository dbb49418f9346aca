package io.selrera.core;

import io.selrera.core.events.Bindable;

public interface Schema {
	/**
	 * Whether the settings are complete and valid. Children come from getChildren, the Android permissions needed from getRequiredPermissions.
	 */
	boolean isValid();
	
	Bindable<?>[] getChildren();
	String[] getRequiredPermissions();
}
