/*
 * Serves the IManager binder interface by reading and changing the Manager singleton's buttons and
 * tasks, and by relaying Manager change events to remote clients. Every Manager access runs inside
 * a block passed to ThreadRunner.runAndWait or runAndWaitResult, and each method uses the block's
 * outcome only after that call returns. Results come back as ManagerMirror values and are wrapped
 * in DeviceParcel or TaskParcel outside the block. Edits share one shape: look the item up by id,
 * throw IllegalArgumentException if it is missing, then pass the value from a with... method back
 * to Manager. Listener registration also links the client's binder to death, so cleanup is
 * submitted to Threads when the client process dies.
 */
package io.selrera.service.aidl.service;

import android.os.IBinder;
import android.os.RemoteException;

import io.selrera.core.java.services.FlicManager;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Threads;
import io.selrera.service.aidl.aidl.manager.DeviceParcel;
import io.selrera.service.aidl.aidl.manager.ManagerParcel;
import io.selrera.service.aidl.aidl.manager.TaskParcel;
import io.selrera.service.aidl.remote.Receiver;
import io.selrera.service.aidl.remote.IManager;
import io.selrera.service.aidl.remote.Observer;
import io.selrera.service.mirrors.services.ManagerMirror;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Package-private. IManager.ManagerStub does the unmarshalling, and each override below runs on a
 * binder thread when it is called from another process.
 */
class ManagerService extends IManager.ManagerStub {
    /**
     * Used only by the listener forwarders in addReceiver and addObserver to log a
     * RemoteException.
     */
    private static final Logger logger = LoggerFactory.getLogger(ManagerService.class);

    /**
     * Holds no per-instance state; all data lives in the Manager, FlicManager and Threads
     * singletons.
     */
    public ManagerService() {
    }

    @Override
    public List<DeviceParcel> getTasks() throws RemoteException {
        // Inside the block, each Manager.Button's identifier, uuid, name, spu, color and
        // properties are copied into a ButtonInfo, so the Manager list is walked only there. The
        // parcels are built afterwards on the calling thread, in the same order. An empty button
        // list gives an empty result.
        List<ManagerMirror.ButtonInfo> buttons = ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask<List<ManagerMirror.ButtonInfo>>() {
            @Override
            public List<ManagerMirror.ButtonInfo> run() {
                List<ManagerMirror.ButtonInfo> buttons = new ArrayList<>();
                for (Manager.Button button : Manager.getInstance().getButtons()) {
                    buttons.add(new ManagerMirror.ButtonInfo(button.identifier, button.uuid, button.name, button.spu, button.color, new ManagerMirror.ActionSets(button.properties)));
                }
                return buttons;
            }
        });

        List<DeviceParcel> devices = new ArrayList<>();

        for (ManagerMirror.ButtonInfo button : buttons) {
            devices.add(new DeviceParcel(button));
        }

        return devices;
    }

    @Override
    public DeviceParcel getTask(final String buttonId) throws RemoteException {
        ManagerMirror.ButtonInfo buttonInfo = ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask<ManagerMirror.ButtonInfo>() {
            @Override
            public ManagerMirror.ButtonInfo run() {
                Manager.Button button = Manager.getInstance().findButton(buttonId);
                // If findButton returns null, the block returns null, and that null is then passed
                // to the DeviceParcel constructor at the end of the method.
                if (button == null) {
                    return null;
                } else {
                    return new ManagerMirror.ButtonInfo(button.identifier, button.uuid, button.name, button.spu, button.color, new ManagerMirror.ActionSets(button.properties));
                }
            }
        });

        return new DeviceParcel(buttonInfo);
    }

    @Override
    public void addTask(DeviceParcel device) throws RemoteException {

    }

    @Override
    public void renameTask(final String buttonId, final String name) throws RemoteException {
        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                Manager.Button button = Manager.getInstance().findButton(buttonId);
                // A missing id throws IllegalArgumentException before dropButton is reached. The
                // lookup and the write are in the same block, so the button that is read and the
                // one that is written back come from one run of it.
                if (button == null) {
                    throw new IllegalArgumentException("Invalid button");
                }
                Manager.getInstance().dropButton(button.withName(name));
            }
        });
    }

    @Override
    public void addListener(final String buttonId, ManagerParcel properties) throws RemoteException {
        // The parcel's properties are converted on the calling thread before the block is
        // scheduled, so a conversion failure throws here without touching Manager.
        final Manager.Properties managerProperties = properties.getManager().toManagerActionSets();
        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                Manager.Button button = Manager.getInstance().findButton(buttonId);
                if (button == null) {
                    throw new IllegalArgumentException("Invalid button");
                }
                // Same lookup-then-write shape as renameTask, using withProperties instead of
                // withName.
                Manager.getInstance().dropButton(button.withProperties(managerProperties));
            }
        });
    }

    @Override
    public List<TaskParcel> getDevices() throws RemoteException {
        // Builds one TaskSpec per Manager.Task through fromTask inside the block. The TaskParcel
        // list is then filled in the same order outside it.
        List<ManagerMirror.TaskSpec> tasks = ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask<List<ManagerMirror.TaskSpec>>() {
            @Override
            public List<ManagerMirror.TaskSpec> run() {
                List<ManagerMirror.TaskSpec> tasks = new ArrayList<>();
                for (Manager.Task task : Manager.getInstance().getTasks()) {
                    tasks.add(ManagerMirror.TaskSpec.fromTask(task));
                }
                return tasks;
            }
        });

        List<TaskParcel> parelies = new ArrayList<>();

        for (ManagerMirror.TaskSpec task : tasks) {
            parelies.add(new TaskParcel(task));
        }

        return parelies;
    }

    @Override
    public TaskParcel getDevice(final String taskId) throws RemoteException {
        ManagerMirror.TaskSpec task = ThreadRunner.runAndWaitResult(new ThreadRunner.ResultTask<ManagerMirror.TaskSpec>() {
            @Override
            public ManagerMirror.TaskSpec run() {
                // findTask's result is passed to fromTask unchanged, so an unknown id is handled
                // by whatever fromTask does with the value findTask returns.
                return ManagerMirror.TaskSpec.fromTask(Manager.getInstance().findTask(taskId));
            }
        });

        return new TaskParcel(task);
    }

    @Override
    public void addDevice(final TaskParcel device) throws RemoteException {
        // The TaskSpec is read out of the parcel before scheduling. Inside the block a Task is
        // built from it in the order uuid, name, converted actions, icon, color, enabled, hidden,
        // and is then handed to Manager.addTask.
        final ManagerMirror.TaskSpec taskSpec = device.getTask();
        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                Manager.Task task = new Manager.Task(taskSpec.getUuid(), taskSpec.getName(), taskSpec.getActions().toManagerActionSets(), taskSpec.getIcon(), taskSpec.getColor(), taskSpec.isEnabled(), taskSpec.isHidden());
                Manager.getInstance().addTask(task);
            }
        });
    }

    @Override
    public void renameDevice(final String taskId, final String name) throws RemoteException {
        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                Manager.Task task = Manager.getInstance().findTask(taskId);
                if (task == null) {
                    throw new IllegalArgumentException("Invalid task");
                }
                // The renamed task is stored through addTask, the same call addDevice uses for new
                // tasks.
                Manager.getInstance().addTask(task.withName(name));
            }
        });
    }

    @Override
    public void removeListener(final String taskId, ManagerParcel properties) throws RemoteException {
        final Manager.Properties managerProperties = properties.getManager().toManagerActionSets();
        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                Manager.Task task = Manager.getInstance().findTask(taskId);
                if (task == null) {
                    throw new IllegalArgumentException("Invalid task");
                }
                // After the same missing-task check, the properties are replaced by passing
                // task.withProperties(...) to addTask.
                Manager.getInstance().addTask(task.withProperties(managerProperties));
            }
        });
    }

    @Override
    public void setIcon(final String taskId, final int icon) throws RemoteException {
        // The index is checked against the Icon enum before any work is scheduled. Valid values
        // run from 0 to values().length - 1. With three constants, for example, 2 selects the
        // third, while 3 or -1 throws IllegalArgumentException on the calling thread.
        if (icon < 0 || icon >= Manager.Task.Icon.values().length) {
            throw new IllegalArgumentException("Invalid icon");
        }
        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                Manager.Task task = Manager.getInstance().findTask(taskId);
                if (task == null) {
                    throw new IllegalArgumentException("Invalid task");
                }
                // values() is indexed here with the same ordinal that was range-checked above.
                Manager.getInstance().addTask(task.withIcon(Manager.Task.Icon.values()[icon]));
            }
        });
    }

    @Override
    public void setColor(final String taskId, final int color) throws RemoteException {
        // Same range rule as setIcon, checked against Color.values(). The int is an enum ordinal,
        // so reordering the Color constants changes which color a given number selects.
        if (color < 0 || color >= Manager.Task.Color.values().length) {
            throw new IllegalArgumentException("Invalid color");
        }
        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                Manager.Task task = Manager.getInstance().findTask(taskId);
                if (task == null) {
                    throw new IllegalArgumentException("Invalid task");
                }
                Manager.getInstance().addTask(task.withColor(Manager.Task.Color.values()[color]));
            }
        });
    }

    @Override
    public void setEnabled(final String taskId, final boolean enabled) throws RemoteException {
        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                // The flag is written back through addTask whether or not it differs from the
                // task's current value.
                Manager.Task task = Manager.getInstance().findTask(taskId);
                if (task == null) {
                    throw new IllegalArgumentException("Invalid task");
                }
                Manager.getInstance().addTask(task.withEnabled(enabled));
            }
        });
    }

    @Override
    public void stopTask(final String taskId) throws RemoteException {
        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                // The id must name an existing task, and that same id string is then passed to
                // forgetButton.
                Manager.Task task = Manager.getInstance().findTask(taskId);
                if (task == null) {
                    throw new IllegalArgumentException("Invalid task");
                }
                Manager.getInstance().forgetButton(taskId);
            }
        });
    }

    /**
     * linkToDeath throws RemoteException if the client binder is already dead, and then no
     * listener is added. The listener is keyed by identifier, and the same identifier is passed to
     * removeScanListener when the client dies.
     */
    @Override
    public void addReceiver(final String identifier, final Receiver buttonListener) throws RemoteException {
        // Unregister the listener once the remote process dies
        buttonListener.asBinder().linkToDeath(new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                // binderDied is called on a binder thread, so the cleanup is submitted to the
                // Threads executor rather than run inline. The captured identifier ties it to this
                // registration.
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        FlicManager.getInstance().removeScanListener(identifier);
                    }
                });
            }
        }, 0);

        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                // Each callback sends only the button's identifier across the binder. A client
                // reads the details separately, for example through getTask.
                Manager.getInstance().addButtonListener(new Manager.ButtonListener() {
                    @Override
                    public void onButtonAdded(Manager.Button button) {
                        try {
                            // RemoteException is a checked exception, so it is caught here, logged
                            // and dropped, and it does not propagate back into Manager's callback.
                            buttonListener.onButtonAdded(button.identifier);
                        } catch (RemoteException e) {
                            logger.error("", e);
                        }
                    }

                    @Override
                    public void onButtonChanged(Manager.Button button) {
                        try {
                            buttonListener.onButtonChanged(button.identifier);
                        } catch (RemoteException e) {
                            logger.error("", e);
                        }
                    }

                    @Override
                    public void onButtonRemoved(Manager.Button button) {
                        try {
                            buttonListener.onButtonRemoved(button.identifier);
                        } catch (RemoteException e) {
                            logger.error("", e);
                        }
                    }

                    @Override
                    public String getIdentifier() {
                        // Returns the identifier the client chose, the same key that the death
                        // handler passes on.
                        return identifier;
                    }
                });
            }
        });
    }

    @Override
    public void removeDevice(final String identifier) throws RemoteException {
        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                // Makes the same FlicManager.removeScanListener call that addReceiver's death
                // handler makes, for the given identifier.
                FlicManager.getInstance().removeScanListener(identifier);
            }
        });
    }

    @Override
    public void addObserver(final String identifier, final Observer observer) throws RemoteException {
        // Unregister the listener once the remote process dies
        observer.asBinder().linkToDeath(new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                Threads.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // On death the identifier goes to Manager.removeTask, the same call that
                        // resetDevice makes.
                        Manager.getInstance().removeTask(identifier);
                    }
                });
            }
        }, 0);

        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                Manager.getInstance().addTaskListener(new Manager.TaskListener() {
                    @Override
                    public void onTaskChanged(Manager.Task task) {
                        try {
                            observer.onTaskChanged(task.identifier);
                        } catch (RemoteException e) {
                            // Logged with the tag addTaskListener and dropped, like the other two
                            // task callbacks.
                            logger.error("addTaskListener", e);
                        }
                    }

                    @Override
                    public void onTaskAdded(Manager.Task task) {
                        try {
                            observer.onTaskAdded(task.identifier);
                        } catch (RemoteException e) {
                            logger.error("addTaskListener", e);
                        }
                    }

                    @Override
                    public void onTaskRemoved(Manager.Task task) {
                        try {
                            observer.onTaskRemoved(task.identifier);
                        } catch (RemoteException e) {
                            logger.error("addTaskListener", e);
                        }
                    }

                    @Override
                    public String getIdentifier() {
                        return identifier;
                    }
                });
            }
        });
    }

    @Override
    public void resetDevice(final String identifier) throws RemoteException {
        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                // Makes the same removeTask call as addObserver's death handler, for the
                // identifier the client passes.
                Manager.getInstance().removeTask(identifier);
            }
        });
    }

    @Override
    public void startTask(final String buttonId) throws RemoteException {
        ThreadRunner.runAndWait(new Runnable() {
            @Override
            public void run() {
                // The button must exist; its id is then passed to removeButton.
                if (Manager.getInstance().findButton(buttonId) == null) {
                    throw new IllegalArgumentException("Invalid button");
                }
                Manager.getInstance().removeButton(buttonId);
            }
        });
    }
}
