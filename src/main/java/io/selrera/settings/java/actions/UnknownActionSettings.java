package io.selrera.settings.java.actions;

import com.google.gson.k;
import io.selrera.core.Schema;
import io.selrera.core.events.Bindable;

/**
 * Holds only raw data and has no bindable fields or names, so its composite check always passes.
 */
public class UnknownActionSettings implements Schema {

	private final k data;

	public UnknownActionSettings(k data) {
		this.data = data;
	}

	/**
	 * With this constructor, getData returns null.
	 */
	public UnknownActionSettings() {
		data = null;
	}

	public k getData() {
		return data;
	}

	@Override
	public Bindable<?>[] getChildren() {
		return new Bindable<?>[0];
	}

	@Override
	public String[] getNames() {
		return new String[0];
	}

	@Override
	public boolean isComposite() {
		return true;
	}
}
