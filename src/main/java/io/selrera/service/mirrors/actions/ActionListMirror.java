/*
 * Converts between a Manager.ServiceCollection and an editable list of ActionSnapshot values, so
 * that an action list can be held, compared and rebuilt. The collection constructor snapshots each
 * entity in iteration order. toManagerList turns each snapshot back into an entity through
 * createAction, in the same order. Equality and hashing follow the list contents.
 */
package io.selrera.service.mirrors.actions;

import com.google.common.collect.ImmutableList;

import io.selrera.core.java.services.Manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActionListMirror {
	private final List<ActionSnapshot> actions;

	public ActionListMirror() {
		this(new ArrayList<ActionSnapshot>());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ActionListMirror that = (ActionListMirror) o;

		return getActions() != null ? getActions().equals(that.getActions()) : that.getActions() == null;
	}

	@Override
	public int hashCode() {
		return getActions() != null ? getActions().hashCode() : 0;
	}

	/**
	 * Each element is cast to Manager.Entity, so an element of any other type throws
	 * ClassCastException here.
	 */
	public ActionListMirror(Manager.ServiceCollection serviceCollection) {
		actions = new ArrayList<>();
		Iterator iterator = serviceCollection.getServices().iterator();
		while (iterator.hasNext()) {
			Manager.Entity entity = (Manager.Entity) iterator.next();
			actions.add(new ActionSnapshot(entity));
		}
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes by the caller show through
	 * getActions, equals and hashCode.
	 */
	public ActionListMirror(List<ActionSnapshot> actions) {
		this.actions = actions;
	}

	public List<ActionSnapshot> getActions() {
		return actions;
	}

	public Manager.ServiceCollection toManagerList() {
		ImmutableList.Builder b = new ImmutableList.Builder<>();
		for (ActionSnapshot action : actions) {
			// Guava's ImmutableList.Builder rejects null, so a createAction result of null throws
			// NullPointerException here.
			b.add(action.createAction());
		}
		return new Manager.ServiceCollection(b.build());
	}
}
