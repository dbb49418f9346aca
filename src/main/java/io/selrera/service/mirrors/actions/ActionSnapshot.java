/*
 * Holds one action as plain fields taken from a Manager.Entity: its type name, uuid, data schema
 * and duration settings. createAction rebuilds an entity from them through the ActionSerializer
 * registry. Equality and hashing cover all four fields, and a null field matches only null.
 */
package io.selrera.service.mirrors.actions;

import io.selrera.core.Schema;
import io.selrera.core.java.actions.ActionSerializer;
import io.selrera.core.java.services.Manager;

public class ActionSnapshot {
	private final String type;
	private String uuid;
	private final Schema data;
	private Manager.Duration settings;

	public ActionSnapshot(Manager.Entity entity) {
		// The entity's type is kept in its toString form, and createAction later hands that string
		// to Registry.forName.
		this(entity.getType().toString(), entity.getIdentifier(), entity.getService(), entity.getDuration());
	}

	public ActionSnapshot(String type, String uuid, Schema data, Manager.Duration settings) {
		this.type = type;
		this.uuid = uuid;
		this.data = data;
		this.settings = settings;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ActionSnapshot that = (ActionSnapshot) o;

		if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null) return false;
		if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
		if (getData() != null ? !getData().equals(that.getData()) : that.getData() != null) return false;
		return getSettings() != null ? getSettings().equals(that.getSettings()) : that.getSettings() == null;
	}

	@Override
	public int hashCode() {
		// Combines the fields with a multiplier of 31, and a null field counts as 0. For field
		// hashes 1, 2, 3 and 4 the result is ((1*31+2)*31+3)*31+4 = 31810.
		int result = getType() != null ? getType().hashCode() : 0;
		result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
		result = 31 * result + (getData() != null ? getData().hashCode() : 0);
		result = 31 * result + (getSettings() != null ? getSettings().hashCode() : 0);
		return result;
	}

	public String getType() {
		return type;
	}

	/**
	 * uuid feeds equals and hashCode, so changing it after the snapshot is put in a hash-based
	 * collection makes later lookups there miss it.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public Schema getData() {
		return data;
	}

	public Manager.Duration getSettings() {
		return settings;
	}

	/**
	 * Resolves the stored type name with Registry.forName and gets that type's serializer with
	 * forType. It then constructs a new entity from uuid, data and settings, with null as the last
	 * argument.
	 */
	public Manager.Entity<?, ?> createAction() {
		return ActionSerializer.Registry.forType(ActionSerializer.Registry.forName(type)).construct(uuid, data, settings, null);
	}
}
