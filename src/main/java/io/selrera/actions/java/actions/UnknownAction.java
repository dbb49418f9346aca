/*
 * Entity for an action whose kind is not known. It keeps only an id and UnknownActionSettings,
 * reports the kind UNKNOWN and a fresh empty Duration, and returns null data. Its settings also
 * serve as its service schema.
 */
package io.selrera.actions.java.actions;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.java.actions.UnknownActionSettings;

public class UnknownAction implements Manager.Entity {
	private String uuid;
	private UnknownActionSettings settings;

	public UnknownAction(String uuid, UnknownActionSettings settings) {
		this.uuid = uuid;
		this.settings = settings;
	}

	public enum Type implements Kind {
		UNKNOWN
	}

	public Type getUnknownType() {
		return Type.UNKNOWN;
	}

	@Override
	public String getIdentifier() {
		return uuid;
	}

	@Override
	public Kind getType() {
		return getUnknownType();
	}

	public UnknownActionSettings getSettings() {
		return settings;
	}

	@Override
	public Manager.Duration getDuration() {
		// A new Duration is built on each call and none is stored, so any duration given when the
		// action is constructed is not kept.
		return new Manager.Duration();
	}

	@Override
	public Schema getService() {
		// Returns the same settings object, typed as Schema.
		return getSettings();
	}

	@Override
	public Object getData() {
		return getNullData();
	}

	public Void getNullData() {
		return null;
	}
}
