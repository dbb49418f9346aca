/*
 * Adapts a TaskManager remote object to ManagerMirror.Backend. Each method forwards the task id
 * and its other arguments to one remote method and rethrows RemoteException as ServiceException.
 * addTask and the two action-set methods first convert mirror values into parcels (TaskParcel and
 * ManagerListsParcel). getButtonInfos converts the returned parcels back into mirror objects. The
 * only state is the final TaskManager reference set in the constructor.
 */
package io.selrera.service.jidl.mirrors.services;

import io.selrera.core.java.services.Manager;
import io.selrera.rpc.RemoteException;
import io.selrera.service.ServiceException;
import io.selrera.service.jidl.jidl.parcels.mirrors.manager.ManagerListsParcel;
import io.selrera.service.jidl.jidl.parcels.mirrors.manager.ManagerParcel;
import io.selrera.service.jidl.jidl.parcels.mirrors.manager.TaskParcel;
import io.selrera.service.jidl.jidl.remote.TaskManager;
import io.selrera.service.mirrors.services.ManagerMirror;

import java.util.ArrayList;
import java.util.List;

public class ManagerMirrorImpl implements ManagerMirror.Backend {

    private final TaskManager manager;

    public ManagerMirrorImpl(TaskManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * Forwards taskId to the manager's archive call.
     */
    @Override
    public void removeTask(String taskId) throws ServiceException {
        try {
            this.manager.archive(taskId);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Forwards taskId and name to the manager's move call.
     */
    @Override
    public void renameButton(String taskId, String name) throws ServiceException {
        try {
            this.manager.move(taskId, name);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * The Color value is passed as it is, without being turned into an ordinal.
     */
    @Override
    public void setTaskColor(String taskId, Manager.Task.Color color) throws ServiceException {
        try {
            this.manager.setColor(taskId, color);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    @Override
    public void setTaskIcon(String taskId, Manager.Task.Icon icon) throws ServiceException {
        try {
            this.manager.setIcon(taskId, icon);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Forwards taskId to the manager's clear call.
     */
    @Override
    public void unpair(String taskId) throws ServiceException {
        try {
            this.manager.clear(taskId);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Wraps spec in a new TaskParcel and sends it with saveTasks, one spec per call.
     */
    @Override
    public void addTask(ManagerMirror.TaskSpec spec) throws ServiceException {
        try {
            this.manager.saveTasks(new TaskParcel(spec));
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    @Override
    public void setTaskName(String taskId, String name) throws ServiceException {
        try {
            this.manager.rename(taskId, name);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Forwards taskId to the manager's delete call.
     */
    @Override
    public void forgetTask(String taskId) throws ServiceException {
        try {
            this.manager.delete(taskId);
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Both this method and setButtonActions wrap actionSets in a new ManagerListsParcel. They
     * differ only in the remote method called, updateTask here and addTask there.
     */
    @Override
    public void setTaskActions(String taskId, ManagerMirror.ActionSets actionSets) throws ServiceException {
        try {
            this.manager.updateTask(taskId, new ManagerListsParcel(actionSets));
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    /**
     * Fetches every task parcel with getTasks and maps each one, in order, to its mirror. For
     * example, three parcels yield three ButtonInfo entries, and an empty remote list yields an
     * empty result.
     */
    @Override
    public List<ManagerMirror.ButtonInfo> getButtonInfos() throws ServiceException {
        try {
            // If getTasks returned null, the for loop would throw NullPointerException, which the
            // RemoteException catch does not convert.
            List<ManagerParcel> taskInfos = this.manager.getTasks();
            // The result is a new ArrayList owned by the caller and kept separate from the list
            // that getTasks returned.
            List<ManagerMirror.ButtonInfo> tasks = new ArrayList<ManagerMirror.ButtonInfo>();
            for (ManagerParcel task : taskInfos) {
                tasks.add(task.getMirror());
            }
            return tasks;
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

    @Override
    public void setButtonActions(String taskId, ManagerMirror.ActionSets actionSets) throws ServiceException {
        try {
            this.manager.addTask(taskId, new ManagerListsParcel(actionSets));
        } catch (RemoteException re) {
            throw new ServiceException(re);
        }
    }

}
