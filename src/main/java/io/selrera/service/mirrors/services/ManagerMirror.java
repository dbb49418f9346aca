/*
 * Mirrors button and task management. A Backend supplies button info and applies renames,
 * unpairing, task edits and action changes, and each public method forwards to getValue unchanged.
 * Action bindings travel as ActionSets, which hold three ActionListMirror lists for press, hold
 * and double press and convert to and from Manager.Properties. TaskSpec and ButtonInfo are plain
 * carriers passed across that boundary. The static instance is null until setInstance runs.
 */
package io.selrera.service.mirrors.services;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.Manager;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;
import io.selrera.service.ServiceException;
import io.selrera.service.mirrors.actions.ActionListMirror;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ManagerMirror extends ObservableValue<ManagerMirror, ManagerMirror.Backend> {
	private static ManagerMirror instance;

	/**
	 * Returns the public revision field, which starts at 0; no method in this class changes it.
	 */
	public int getRevision() {
		return revision;
	}

	/**
	 * The field is public and non-final, so outside code can write it directly as well as read it
	 * through getRevision.
	 */
	public  int revision = 0;
	public static ManagerMirror getInstance() {
		return instance;
	}

	public static void setInstance(ManagerMirror instance) {
		ManagerMirror.instance = instance;
	}

	@Override
	public ServiceType getServiceType() {
		return Type.MANAGER_MIRROR;
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	public List<ButtonInfo> getButtonInfos() throws ServiceException {
		return getValue().getButtonInfos();
	}

	/**
	 * Button calls identify the button by serialNumber, while the task calls below identify the
	 * task by uuid.
	 */
	public void unpair(String serialNumber) throws ServiceException {
		getValue().unpair(serialNumber);
	}

	public void renameButton(String serialNumber, String name) throws ServiceException {
		getValue().renameButton(serialNumber, name);
	}

	public void setButtonActions(String serialNumber, ActionSets actions) throws ServiceException {
		getValue().setButtonActions(serialNumber, actions);
	}

	/**
	 * forgetTask and removeTask take the same uuid argument but call separate backend methods, so
	 * the choice between them is made by what each backend method does.
	 */
	public void forgetTask(String uuid) throws ServiceException {
		getValue().forgetTask(uuid);
	}

	public void addTask(TaskSpec taskSpec) throws ServiceException {
		getValue().addTask(taskSpec);
	}

	public void setTaskName(String uuid, String name) throws ServiceException {
		getValue().setTaskName(uuid, name);
	}

	public void setTaskActions(String uuid, ActionSets actions) throws ServiceException {
		getValue().setTaskActions(uuid, actions);
	}

	public void setTaskIcon(String uuid, Manager.Task.Icon icon) throws ServiceException {
		getValue().setTaskIcon(uuid, icon);
	}

	public void setTaskColor(String uuid, Manager.Task.Color color) throws ServiceException {
		getValue().setTaskColor(uuid, color);
	}

	public void removeTask(String uuid) throws ServiceException {
		getValue().removeTask(uuid);
	}

	public interface Backend {
		List<ButtonInfo> getButtonInfos() throws ServiceException;
		void unpair(String serialNumber) throws ServiceException;
		void renameButton(String serialNumber, String name) throws ServiceException;
		void setButtonActions(String serialNumber, ActionSets actions) throws ServiceException;
		void forgetTask(String uuid) throws ServiceException;
		void addTask(TaskSpec taskSpec) throws ServiceException;
		void setTaskName(String uuid, String name) throws ServiceException;
		void setTaskActions(String uuid, ActionSets actions) throws ServiceException;
		void setTaskIcon(String uuid, Manager.Task.Icon icon) throws ServiceException;
		void setTaskColor(String uuid, Manager.Task.Color color) throws ServiceException;
		void removeTask(String uuid) throws ServiceException;
	}

	/**
	 * The constructor sets every field and only getters are exposed, so a ButtonInfo's own fields
	 * never change after construction.
	 */
	public static class ButtonInfo {
		private String deviceId;
		private String uuid;
		private String name;
		private SPU spu;
		private Color color;
		private ActionSets actions;

		public ButtonInfo(String deviceId, String uuid, String name, SPU spu, Color color, ActionSets actions) {
			this.deviceId = deviceId;
			this.uuid = uuid;
			this.name = name;
			this.spu = spu;
			this.color = color;
			this.actions = actions;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public String getUuid() {
			return uuid;
		}

		public String getName() {
			return name;
		}

		public SPU getSpu() {
			return spu;
		}

		public Color getColor() {
			return color;
		}

		public ActionSets getActions() {
			return actions;
		}
	}

	public static class TaskSpec {
		private String uuid;
		private String name;
		private Manager.Task.Color color;
		private Manager.Task.Icon icon;
		private ActionSets actions;
		private boolean enabled;
		private boolean hidden;

		/**
		 * Creates a fresh random UUID, the teal color, the flic icon and empty action sets. name
		 * stays null, and enabled and hidden keep Java's default of false.
		 */
		public TaskSpec() {
			uuid = UUID.randomUUID().toString();
			name = null;
			color = Manager.Task.Color.TEAL;
			icon = Manager.Task.Icon.FLIC;
			actions = new ActionSets();
		}

		public TaskSpec(String uuid, String name, Manager.Task.Color color, Manager.Task.Icon icon, ActionSets actions, boolean enabled, boolean hidden) {
			this.uuid = uuid;
			this.name = name;
			this.color = color;
			this.icon = icon;
			this.actions = actions;
			this.enabled = enabled;
			this.hidden = hidden;
		}

		/**
		 * Returns null for a null task. hidden is filled from task.locked, and the actions are
		 * rebuilt from task.getProperties into new ActionListMirror lists.
		 */
		public static TaskSpec fromTask(Manager.Task task) {
			if (task == null) return null;
			return new TaskSpec(task.identifier, task.name, task.color, task.icon, new ActionSets(task.getProperties()), task.enabled, task.locked);
		}

		public String getName() {
			return name;
		}

		public Manager.Task.Color getColor() {
			return color;
		}

		public Manager.Task.Icon getIcon() {
			return icon;
		}

		public String getUuid() {
			return uuid;
		}

		public ActionSets getActions() {
			return actions;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public boolean isHidden() {
			return hidden;
		}
	}

	/**
	 * Holds the three binding lists of a button or task. equals compares all three lists and
	 * hashCode combines them with a multiplier of 31. For list hashes 1, 2 and 3 the result is
	 * (1*31+2)*31+3 = 1026, and a null list counts as 0.
	 */
	public static class ActionSets {

		private final ActionListMirror pressActions;
		private final ActionListMirror holdActions;
		private final ActionListMirror doubleActions;

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ActionSets that = (ActionSets) o;

			if (getPressActions() != null ? !getPressActions().equals(that.getPressActions()) : that.getPressActions() != null)
				return false;
			if (getHoldActions() != null ? !getHoldActions().equals(that.getHoldActions()) : that.getHoldActions() != null)
				return false;
			return getDoubleActions() != null ? getDoubleActions().equals(that.getDoubleActions()) : that.getDoubleActions() == null;
		}

		@Override
		public int hashCode() {
			int result = getPressActions() != null ? getPressActions().hashCode() : 0;
			result = 31 * result + (getHoldActions() != null ? getHoldActions().hashCode() : 0);
			result = 31 * result + (getDoubleActions() != null ? getDoubleActions().hashCode() : 0);
			return result;
		}

		/**
		 * Each list is copied entity by entity into new snapshots, so later additions to or
		 * removals from props' collections do not reach these lists.
		 */
		public ActionSets(Manager.Properties props) {
			this.pressActions = new ActionListMirror(props.getPressBindings());
			this.holdActions = new ActionListMirror(props.getLongPressBindings());
			this.doubleActions = new ActionListMirror(props.getDoublePressBindings());
		}

		/**
		 * The given mirrors are stored as they are. equals and hashCode accept null lists, but
		 * toManagerActionSets calls all three and so needs each one to be non-null.
		 */
		public ActionSets(ActionListMirror pressActions, ActionListMirror holdActions, ActionListMirror doubleActions) {
			this.pressActions = pressActions;
			this.holdActions = holdActions;
			this.doubleActions = doubleActions;
		}

		public ActionSets() {
			this.pressActions = new ActionListMirror();
			this.holdActions = new ActionListMirror();
			this.doubleActions = new ActionListMirror();
		}

		public ActionListMirror getPressActions() {
			return pressActions;
		}

		public ActionListMirror getHoldActions() {
			return holdActions;
		}

		public ActionListMirror getDoubleActions() {
			return doubleActions;
		}

		/**
		 * Converts each list with toManagerList and passes them in press, hold, double-press
		 * order. This is the inverse of the constructor that takes Manager.Properties.
		 */
		public Manager.Properties toManagerActionSets() {
			return new Manager.Properties(pressActions.toManagerList(), holdActions.toManagerList(), doubleActions.toManagerList());
		}
	}

	public enum Type implements ServiceType {
		MANAGER_MIRROR
	}

	/**
	 * The body is empty, so the services map passed in is ignored.
	 */
	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> s) {
	}
}
