/*
 * Mirrors the manager's buttons and tasks into the executor. initialize takes both services from
 * the map it receives and registers a button listener and a task listener on the manager. It then
 * walks the manager's current buttons and tasks through the same comparison the listeners use.
 * Buttons become FlicButton records written with updateButton, and tasks become ButtonEntry
 * records written with addButton. Removals go through the executor's static instance.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Manager;
import io.selrera.core.service.Service2;

import java.util.Map;
import java.util.Set;

public class ManagerExecutorConnector implements Service2<ManagerExecutorConnector> {

    private static ManagerExecutorConnector instance;

    public static ManagerExecutorConnector getInstance() {
        return instance;
    }

    public static void setInstance(ManagerExecutorConnector i) {
        instance = i;
    }

    @Override
    public ServiceType getServiceType() {
        return Type.MANAGER_EXECUTOR_CONNECTOR;
    }

    @Override
    public Set<? extends ServiceType> getDependencies() {
        // Declares MANAGER and EXECUTOR, the two entries that initialize casts out of the services
        // map.
        return ImmutableSet.copyOf(new ServiceType[]{Manager.Type.MANAGER, io.selrera.core.java.services.Executor.Type.EXECUTOR});
    }

    @Override
    public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {
        // Both entries must be present. A missing manager fails with a NullPointerException at the
        // first addButtonListener call, and a missing executor fails once a callback or the loops
        // below use it.
        final Manager manager = (Manager) services.get(Manager.Type.MANAGER);
        final io.selrera.core.java.services.Executor executor = (io.selrera.core.java.services.Executor) services.get(io.selrera.core.java.services.Executor.Type.EXECUTOR);

        manager.addButtonListener(new Manager.ButtonListener() {
            @Override
            public void onButtonAdded(Manager.Button button) {
                // A known button is rewritten only when its managerInfo differs from the manager's
                // properties, and it keeps its connected flag. An unknown one is written with
                // connected false.
                io.selrera.core.java.services.Executor.FlicButton b = executor.getButton(button.identifier);
                if (b != null) {
                    if (!b.managerInfo.equals(button.properties)) {
                        executor.updateButton(new io.selrera.core.java.services.Executor.FlicButton(button.identifier, button.properties, b.connected));
                    }
                } else {
                    executor.updateButton(new io.selrera.core.java.services.Executor.FlicButton(button.identifier, button.properties, false));
                }
            }

            @Override
            public void onButtonChanged(Manager.Button button) {
                // Handled exactly like onButtonAdded.
                io.selrera.core.java.services.Executor.FlicButton b = executor.getButton(button.identifier);
                if (b != null) {
                    if (!b.managerInfo.equals(button.properties)) {
                        executor.updateButton(new io.selrera.core.java.services.Executor.FlicButton(button.identifier, button.properties, b.connected));
                    }
                } else {
                    executor.updateButton(new io.selrera.core.java.services.Executor.FlicButton(button.identifier, button.properties, false));
                }
            }

            @Override
            public void onButtonRemoved(Manager.Button button) {
                // Uses the executor's static instance, not the one taken from the services map, so
                // that instance must be set before a removal arrives.
                io.selrera.core.java.services.Executor.getInstance().removeButton(button.identifier);
            }

            @Override
            public String getIdentifier() {
                return "ManagerExecutorConnector";
            }
        });

        // Registered through Manager.getInstance() rather than the local manager, so the static
        // instance must already be set when initialize runs.
        Manager.getInstance().addTaskListener(new Manager.TaskListener() {
            @Override
            public void onTaskAdded(Manager.Task task) {
                // Writes a new ButtonEntry when none exists, or when managerInfo differs from
                // task.properties or the entry's disabled field differs from task.enabled.
                // Otherwise the executor is left as it is.
                io.selrera.core.java.services.Executor.ButtonEntry b = executor.getButtonEntry(task.identifier);
                if (b != null) {
                    if (!b.managerInfo.equals(task.properties) || b.disabled != task.enabled)
                        executor.addButton(new io.selrera.core.java.services.Executor.ButtonEntry(task.identifier, task.properties, task.enabled));
                } else {
                    executor.addButton(new io.selrera.core.java.services.Executor.ButtonEntry(task.identifier, task.properties, task.enabled));
                }
            }

            @Override
            public void onTaskChanged(Manager.Task task) {
                io.selrera.core.java.services.Executor.ButtonEntry b = executor.getButtonEntry(task.identifier);
                if (b != null) {
                    if (!b.managerInfo.equals(task.properties) || b.disabled != task.enabled)
                        executor.addButton(new io.selrera.core.java.services.Executor.ButtonEntry(task.identifier, task.properties, task.enabled));
                } else {
                    executor.addButton(new io.selrera.core.java.services.Executor.ButtonEntry(task.identifier, task.properties, task.enabled));
                }
            }

            @Override
            public void onTaskRemoved(Manager.Task task) {
                // Removes by task identifier through removeProvider on the static executor
                // instance.
                io.selrera.core.java.services.Executor.getInstance().removeProvider(task.identifier);
            }

            @Override
            public String getIdentifier() {
                return "ManagerExecutorConnector";
            }
        });

        // Bring the executor in line with what the manager already holds
        for (Manager.Button button : manager.getButtons()) {
            // The listeners were registered before this pass, so buttons the manager adds from now
            // on reach the listener, while ones already present are handled here.
            io.selrera.core.java.services.Executor.FlicButton b = executor.getButton(button.identifier);
            if (b != null) {
                if (!b.managerInfo.equals(button.properties)) {
                    executor.updateButton(new io.selrera.core.java.services.Executor.FlicButton(button.identifier, button.properties, b.connected));
                }
            } else {
                executor.updateButton(new io.selrera.core.java.services.Executor.FlicButton(button.identifier, button.properties, false));
            }
        }

        // Tasks are handled after all buttons, with the same rewrite rule as onTaskAdded.
        for (Manager.Task task : manager.getTasks()) {
            io.selrera.core.java.services.Executor.ButtonEntry b = executor.getButtonEntry(task.identifier);
            if (b != null) {
                if (!b.managerInfo.equals(task.properties) || b.disabled != task.enabled) {
                    executor.addButton(new io.selrera.core.java.services.Executor.ButtonEntry(task.identifier, task.properties, task.enabled));
                }
            } else {
                executor.addButton(new io.selrera.core.java.services.Executor.ButtonEntry(task.identifier, task.properties, task.enabled));
            }
        }
    }

    public enum Type implements ServiceType {
        MANAGER_EXECUTOR_CONNECTOR;
    }

}
