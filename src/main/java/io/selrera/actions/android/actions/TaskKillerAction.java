/*
 * Declares the task-killer action: a BaseAction with empty settings and an empty data class,
 * identified by the single TASK_KILLER kind that the executer and serializer also return.
 */
package io.selrera.actions.android.actions;

import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.EmptyAction;

public class TaskKillerAction extends BaseAction<EmptyAction, TaskKillerAction.TaskKillerData> {

	public static class TaskKillerData {}

	@Override
	public Manager.Entity.Kind getType() {
		return getTaskKillerType();
	}

	public TaskKillerAction(String id, EmptyAction settings, Manager.Duration duration, TaskKillerData data) {
		super(id, settings, duration, data);
	}

	public Type getTaskKillerType() {
		return Type.TASK_KILLER;
	}

	/**
	 * Single-constant kind enum; getType returns it through getTaskKillerType.
	 */
	public enum Type implements Manager.Entity.Kind {
		TASK_KILLER
	}
}
