/*
 * Serializes the task-killer action, which has no settings fields and no data. Both are written as
 * JSON null and read back as new empty objects without looking at the element. construct rebuilds
 * a TaskKillerAction from the id, settings, duration and data it is given.
 */
package io.selrera.actions.android.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import io.selrera.core.java.actions.ActionSerializerAdapter;
import io.selrera.core.java.services.Manager;
import io.selrera.settings.android.actions.EmptyAction;

public class TaskKillerActionSerializer extends ActionSerializerAdapter<EmptyAction, TaskKillerAction.TaskKillerData> {

	@Override
	public JsonElement serializeSettings(EmptyAction settings) {
		return JsonNull.INSTANCE;
	}

	@Override
	public JsonElement serializeData(TaskKillerAction.TaskKillerData data) {
		return JsonNull.INSTANCE;
	}

	@Override
	public EmptyAction deserializeSettings(JsonElement element) {
		return new EmptyAction();
	}

	@Override
	public TaskKillerAction.TaskKillerData deserializeData(JsonElement element) {
		return new TaskKillerAction.TaskKillerData();
	}

	@Override
	public Manager.Entity.Kind getType() {
		// Same kind as TaskKillerAction and TaskKillerActionExecuter return.
		return TaskKillerAction.Type.TASK_KILLER;
	}

	@Override
	public Manager.Entity<EmptyAction, TaskKillerAction.TaskKillerData> construct(String id, EmptyAction settings, Manager.Duration duration,
																				  TaskKillerAction.TaskKillerData taskKillerData) {
		return new TaskKillerAction(id, settings, duration, taskKillerData);
	}

}
