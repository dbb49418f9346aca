package io.selrera.core;

import io.selrera.core.events.Bindable;

public interface Schema {
	/**
	 * Composite schemas report child bindables through getChildren and names through getNames.
	 */
	boolean isComposite();
	
	Bindable<?>[] getChildren();
	String[] getNames();
}
