/*
 * Keeps the local button and task registry and the remote server in step while a user is logged
 * in. It listens to the user service to track login state and to the manager's button and task
 * events to push each local change over the API. When sync starts, once the executor persister
 * reports it is initialized, it fetches the remote task and button lists, imports what is missing
 * locally, merges server fields into known buttons, uploads local buttons the server lacks and
 * then replays posted actions. Network calls go through Threads.postToUi, while imports are
 * submitted to a separate pool.
 */
package io.selrera.services.java;

import com.google.common.collect.ImmutableSet;
import com.google.gson.JsonParser;

import io.selrera.core.buttons.Color;
import io.selrera.core.buttons.SPU;
import io.selrera.core.java.services.API;
import io.selrera.core.java.services.Manager;
import io.selrera.core.java.services.Sync;
import io.selrera.core.java.services.Threads;
import io.selrera.core.java.services.User;
import io.selrera.core.service.Service2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerSync extends Sync {
    private static final Logger logger = LoggerFactory.getLogger(ServerSync.class);
    private Manager manager;
    private User user;
    private API api;
    /**
     * Mirrors the user service's login state; every listener below checks it, so nothing is sent
     * to the server while it is false.
     */
    private boolean loggedIn = false;
    private boolean started = false;
    /**
     * Every runnable handed to post is kept here, and the whole list is run again at the end of
     * each remote fetch.
     */
    private final ArrayList<Runnable> pendingActions = new ArrayList<>();
    /**
     * Button uuids the server has reported; entries are added while importing the remote list and
     * removed once the server says a button is gone or deleted. Access goes through the two
     * synchronized helpers because imports and API callbacks run on different threads.
     */
    private final Set<String> pendingButtonUuids = new HashSet<>();

    public ServerSync() {
        started = false;
    }

    @Override
    public Set<? extends Service2.ServiceType> getDependencies() {
        return ImmutableSet.copyOf(new Service2.ServiceType[]{User.Type.USER, Manager.Type.MANAGER, API.Type.API});
    }

    private void addPendingUuid(String uuid) {
        synchronized (pendingButtonUuids) {
            pendingButtonUuids.add(uuid);
        }
    }

    private void removePendingUuid(String uuid) {
        synchronized (pendingButtonUuids) {
            pendingButtonUuids.remove(uuid);
        }
    }

    @Override
    public void initialize(Map<? extends Service2.ServiceType, ? extends Service2<?>> dependencies) {
        user = (User) dependencies.get(User.Type.USER);
        manager = (Manager) dependencies.get(Manager.Type.MANAGER);
        api = (API) dependencies.get(API.Type.API);

        // Both login and profile-update events count as logged in, and each one re-runs
        // updateSyncState, which starts a fetch when sync is not marked as started.
        user.addListener(new User.UserListener() {
            @Override
            public void onUserChanged(String email, String firstName, String lastName, String uuid, String apiToken) {
                loggedIn = true;
                updateSyncState();
            }

            @Override
            public void onUserUpdated(String email, String firstName, String lastName, String uuid, String apiToken) {
                loggedIn = true;
                updateSyncState();
            }

            @Override
            public void onLoggedOut() {
                loggedIn = false;
                updateSyncState();
            }

            @Override
            public String getIdentifier() {
                return "SyncUser";
            }
        });

        manager.addButtonListener(new Manager.ButtonListener() {
            @Override
            public void onButtonAdded(Manager.Button button) {
                // Buttons without a uuid are skipped, since the update and delete calls address
                // the server by uuid.
                if (button.uuid != null && loggedIn) {
                    syncButton(button);
                }
            }

            @Override
            public void onButtonChanged(Manager.Button button) {
                if (button.uuid != null && loggedIn) {
                    syncButton(button);
                }
            }

            @Override
            public void onButtonRemoved(Manager.Button button) {
                if (button.uuid != null && loggedIn) {
                    deleteButton(button);
                }
            }

            @Override
            public String getIdentifier() {
                return "SyncUser";
            }
        });

        manager.addTaskListener(new Manager.TaskListener() {
            @Override
            public void onTaskAdded(Manager.Task task) {
                if (loggedIn) {
                    syncTask(task);
                }
            }

            @Override
            public void onTaskChanged(Manager.Task task) {
                if (loggedIn) {
                    syncTask(task);
                }
            }

            @Override
            public void onTaskRemoved(Manager.Task task) {
                if (loggedIn) {
                    deleteRemoteTask(task.identifier);
                }
            }

            @Override
            public String getIdentifier() {
                return "SyncUser";
            }
        });

        // The initial state is read after the listeners are registered, so a user who is already
        // logged in still triggers the first fetch here.
        loggedIn = user.loggedIn();
        updateSyncState();
    }

    @Override
    public void post(Runnable runnable) {
        // The runnable is queued before it runs, so when logged in it runs now and again at the
        // next fetch; when logged out it waits for that fetch.
        pendingActions.add(runnable);
        if (loggedIn) {
            runnable.run();
        }
    }

    private void updateSyncState() {
        if (loggedIn && !started) {
            start();
        } else if (started && !loggedIn) {
            stop();
        }
    }

    private void start() {
        logger.debug("start");
        // The fetch is not started directly but handed to the executor persister, which runs it
        // once it reports being initialized.
        ExecutorPersister.getInstance().whenInitialized(new Runnable() {
            @Override
            public void run() {
                fetchRemoteState();
            }
        });
    }

    private void fetchRemoteState() {
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                // listTasks returns its response on this http worker; tasks are imported only on a
                // successful, non-empty response, so a failed or empty list leaves local tasks
                // untouched.
                final API.TaskListResponse taskList = api.listTasks();
                if (taskList.status == API.TaskListResponse.TaskListStatus.TASK_LIST_SUCCESS && !taskList.tasks.isEmpty()) {
                    // The import loop is handed to the single main thread, so addTask and its
                    // listener events run there while this worker goes on to fetch buttons.
                    ThreadPools.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            for (API.TaskListResponse.TaskItem remoteTask : taskList.tasks) {
                                // Remote uuids are lowercased before lookup and storage; a remote
                                // task "AB12" is stored as "ab12", so later fetches find it. Tasks
                                // already present locally are never overwritten by the remote
                                // copy.
                                if (manager.findTask(remoteTask.uuid.toLowerCase()) == null) {
                                    Manager.Properties properties = ButtonConfigJson.deserializeButtons(new JsonParser().parse(remoteTask.config));
                                    Manager.Task task = new Manager.Task(remoteTask.uuid.toLowerCase(), remoteTask.name, properties, Manager.Task.Icon.getTaskIcon(remoteTask.icon), Manager.Task.Color.getTaskColor(remoteTask.color), remoteTask.state, false);
                                    manager.addTask(task);
                                }
                            }
                        }
                    });
                }

                final API.ButtonListResponse buttonList = api.listButtons();
                if (buttonList.status == API.ButtonListResponse.ButtonListStatus.BUTTON_LIST_SUCCESS && !buttonList.buttons.isEmpty()) {
                    ThreadPools.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            for (API.ButtonListResponse.ButtonItem remoteButton : buttonList.buttons) {
                                // Each remote uuid is recorded as pending before the button is
                                // merged, whether or not it exists locally.
                                addPendingUuid(remoteButton.uuid);
                                JsonParser parser = new JsonParser();
                                if (manager.findButton(remoteButton.identifier.toLowerCase()) == null) {
                                    Manager.Properties properties;
                                    if (remoteButton.config != null) {
                                        properties = ButtonConfigJson.deserializeButtons(parser.parse(remoteButton.config));
                                    } else {
                                        properties = new Manager.Properties();
                                    }
                                    Manager.Button button = new Manager.Button(remoteButton.identifier.toLowerCase(), remoteButton.uuid, remoteButton.name, properties, Color.getFlicColor(remoteButton.color), SPU.getSPUEnum(remoteButton.spu), remoteButton.serialNumber);
                                    manager.dropButton(button);
                                } else {
                                    // For a known button, the server's color replaces the local
                                    // one only when sent, the uuid is filled in only when the
                                    // local button has none, and the SPU value is always taken
                                    // from the server.
                                    Manager.Button button = manager.findButton(remoteButton.identifier.toLowerCase());
                                    if (remoteButton.color != null) {
                                        button = button.withColor(Color.getFlicColor(remoteButton.color));
                                    }
                                    if (button.uuid == null && remoteButton.uuid != null) {
                                        button = button.withUuid(remoteButton.uuid);
                                    }
                                    button = button.withSpu(SPU.getSPUEnum(remoteButton.spu));
                                    // Saving the merged button fires onButtonChanged, which sends
                                    // it straight back to the server through syncButton when it
                                    // has a uuid and the user is logged in.
                                    manager.dropButton(button);
                                }
                            }
                            // Second pass: every local button whose identifier matches no
                            // lowercased remote identifier is uploaded. With remote identifiers
                            // "A1" and "B2" and local ones "a1" and "c3", only "c3" is sent. This
                            // pass runs only when the remote list was non-empty.
                            for (Manager.Button button : manager.getButtons()) {
                                boolean remoteExists = false;
                                for (API.ButtonListResponse.ButtonItem remoteButton : buttonList.buttons) {
                                    if (button.identifier.equals(remoteButton.identifier.toLowerCase())) {
                                        remoteExists = true;
                                        break;
                                    }
                                }
                                if (!remoteExists) {
                                    syncButton(button);
                                }
                            }
                        }
                    });
                }

                // Posted actions are replayed on this http worker right after the import tasks are
                // submitted, so they may run before those imports have finished on the main
                // thread.
                for (Runnable runnable : pendingActions) {
                    runnable.run();
                }
            }
        });
    }

    private void stop() {

    }

    public void syncButton(final Manager.Button button) {
        logger.debug("syncButton: " + button.identifier);
        // The properties are serialized on the calling thread, so the upload carries the
        // configuration as it was when syncButton was called.
        final String configJson = ButtonConfigJson.serializeButtons(button.properties).toString();
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                API.ButtonUpdateResponse response = api.updateButton(button.uuid, button.name, configJson, null);
                // Only a not-found answer clears the pending uuid; other failures leave it
                // recorded.
                if (response.status != API.ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_SUCCESS) {
                    if (response.status == API.ButtonUpdateResponse.ButtonUpdateStatus.BUTTON_UPDATE_NOT_FOUND) {
                        removePendingUuid(button.uuid);
                    }
                }
            }
        });
    }

    public void deleteButton(final Manager.Button button) {
        logger.debug("deleteButton: " + button.uuid);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                API.ButtonDeleteResponse response = api.deleteButton(button.uuid);
                // Permission error, not found and success each clear the pending uuid; any other
                // status leaves it recorded.
                if (response.status == API.ButtonDeleteResponse.ButtonDeleteStatus.BUTTON_DELETE_PERMISSION_ERROR || response.status == API.ButtonDeleteResponse.ButtonDeleteStatus.BUTTON_DELETE_NOT_FOUND || response.status == API.ButtonDeleteResponse.ButtonDeleteStatus.BUTTON_DELETE_SUCCESS) {
                    removePendingUuid(button.uuid);
                }
            }
        });
    }

    public void deleteRemoteTask(final String uuid) {
        logger.debug("deleteTask: " + uuid);
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                API.TaskDeleteResponse.TaskDeleteStatus responseStatus = api.deleteTask(uuid).status;
                if (responseStatus == API.TaskDeleteResponse.TaskDeleteStatus.TASK_DELETE_SUCCESS) {

                }
            }
        });
    }

    public void syncTask(final Manager.Task task) {
        logger.debug("saveTask: " + task.identifier);
        final String configJson = ButtonConfigJson.serializeButtons(task.getProperties()).toString();
        // The local task identifier is sent as the remote uuid, matching the lowercased uuids used
        // when importing tasks.
        final String uuid = task.identifier;
        Threads.getInstance().postToUi(new Runnable() {
            @Override
            public void run() {
                api.addTask(uuid, task.name, configJson, task.icon.toString(), task.color.toString());
            }
        });
    }
}
