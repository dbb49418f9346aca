/*
 * Keeps buttons and tasks in memory, each map keyed by identifier, and tells registered listeners
 * when entries appear, change or go away. Listeners are stored by their own identifier, so
 * registering a second listener with the same identifier replaces the first. Saving a button or
 * task picks between an added and a changed event by whether the key was already present. Nothing
 * is persisted and initialize does nothing, so the state starts empty on each run.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.SPU;
import io.selrera.core.service.Service2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalManager extends Manager {
    private static final Logger logger = LoggerFactory.getLogger(FlicManager.class);

    private final Map<String, Button> buttons = new HashMap<>();
    private final Map<String, Task> tasks = new HashMap<>();

    private final Map<String, ButtonListener> buttonListeners = new HashMap<>();
    private final Map<String, TaskListener> taskListeners = new HashMap<>();

    @Override
    public Set<? extends Service2.ServiceType> getDependencies() {
        return ImmutableSet.of();
    }

    @Override
    public Collection<Button> getButtons() {
        // Returns a snapshot copy, so callers can iterate while buttons are added or removed
        // without seeing those changes.
        return new ArrayList<>(buttons.values());
    }

    @Override
    public Button findButton(String identifier) {
        return buttons.get(identifier);
    }

    @Override
    public Collection<Task> getTasks() {
        return new ArrayList<>(tasks.values());
    }

    @Override
    public Task findTask(String identifier) {
        return tasks.get(identifier);
    }

    @Override
    public void addTaskListener(TaskListener listener) {
        taskListeners.put(listener.getIdentifier(), listener);
    }

    @Override
    public void removeTask(String identifier) {
        // Only the task listener registered under this identifier is dropped; the task map itself
        // is left as it is.
        taskListeners.remove(identifier);
    }

    @Override
    public void addButtonListener(ButtonListener listener) {
        buttonListeners.put(listener.getIdentifier(), listener);
    }

    @Override
    public void dropButton(Button button) {
        StringWriter writer = new StringWriter();
        // An exception is created only to capture the current call stack, which goes into the
        // debug log so it shows which caller saved the button.
        new Exception().printStackTrace(new PrintWriter(writer));
        logger.debug("saveButton " + button.identifier + ", " + button.serialNumber + ", " + button.name + ", " + button.uuid + ", " + button.color + ", " + button.spu + ", " + button.properties + ", " + writer.toString());

        // The button passes through the SPU configuration first, and the configured copy is what
        // gets stored and handed to listeners.
        button = SPU.getInstance().configure(button);
        // Looking up the old entry before the put is what lets the method tell a new identifier
        // from an update.
        Button existing = buttons.get(button.identifier);
        buttons.put(button.identifier, button);

        if (existing == null) {
            for (ButtonListener listener : buttonListeners.values()) {
                listener.onButtonAdded(button);
            }
        } else {
            for (ButtonListener listener : buttonListeners.values()) {
                listener.onButtonChanged(button);
            }
        }
    }

    @Override
    public void removeButton(String identifier) {
        logger.debug("deleteButton: " + identifier);
        Button button = findButton(identifier);
        if (button != null) {
            buttons.remove(identifier);
            for (ButtonListener listener : buttonListeners.values()) {
                listener.onButtonRemoved(button);
            }
        } else {
            logger.error("deleteButton: unknown button " + identifier);
        }
    }

    @Override
    public void forgetButton(String uuid) {
        logger.debug("deleteTask: " + uuid);
        // The argument is used as a key into the task map, so this removes a task, not a button;
        // listeners receive the removed task, and an unknown key is only logged.
        if (tasks.containsKey(uuid)) {
            Task task = tasks.get(uuid);
            tasks.remove(uuid);
            for (TaskListener listener : taskListeners.values()) {
                listener.onTaskRemoved(task);
            }
        } else {
            logger.debug("deleteTask: unknown task " + uuid);
        }
    }

    @Override
    public void addTask(Task task) {
        logger.debug("saveTask: " + task.identifier);

        Task existing = tasks.get(task.identifier);
        tasks.put(task.identifier, task);

        if (existing == null) {
            for (TaskListener listener : taskListeners.values()) {
                listener.onTaskAdded(task);
            }
        } else {
            for (TaskListener listener : taskListeners.values()) {
                listener.onTaskChanged(task);
            }
        }
    }

    @Override
    public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> map) {}
}
