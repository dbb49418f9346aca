/*
 * Defines the provider type whose data holds button event registrations keyed by uuid plus whether
 * the automation app is installed; construct makes a new instance from given settings, data and
 * disabled flag.
 */
package io.selrera.actions.android.providers;

import com.google.common.collect.ImmutableMap;

import io.selrera.core.java.providers.AbstractProvider;
import io.selrera.core.java.services.Executor;
import io.selrera.settings.android.alarm.TaskerProviderSettings;

public class TaskerProvider extends AbstractProvider<TaskerProviderSettings, TaskerProvider.Data> {

	@Override
	public Executor.Provider.ProviderType getType() {
		// Always TASKER, through getTaskerType.
		return getTaskerType();
	}

	public static enum Type implements Executor.Provider.ProviderType {
		TASKER
	}

	public TaskerProvider(TaskerProviderSettings settings, Data data, boolean disabled) {
		super(settings, data, disabled);
	}

	public Type getTaskerType() {
		return Type.TASKER;
	}

	@Override
	public Executor.Provider<TaskerProviderSettings, Data> construct(TaskerProviderSettings settings, Data data, boolean disabled) {
		return new TaskerProvider(settings, data, disabled);
	}

	/**
	 * Immutable; executers replace the whole Data object to change events or the installed flag.
	 */
	public static class Data {
		public final ImmutableMap<String, Event2> events;
		public final boolean taskerInstalled;
		public Data(ImmutableMap<String, Event2> events, boolean taskerInstalled) {
			this.events = events;
			this.taskerInstalled = taskerInstalled;
		}
		/**
		 * One registration: the button address to listen on and the trigger that fires the
		 * broadcast.
		 */
		public static class Event2 {
			public final String uuid;
			public final String buttonAddress;
			public final TriggerType triggerType;
			public Event2(String uuid, String buttonAddress, TriggerType triggerType) {
				this.uuid = uuid;
				this.buttonAddress = buttonAddress;
				this.triggerType = triggerType;
			}
		}
		/**
		 * Each value is matched by exactly one callback in the executer's button listener.
		 */
		public static enum TriggerType {
			CLICK, DOUBLE_CLICK, HOLD, DOWN, UP, CONNECTED, DISCONNECTED
		}
	}
}
