/*
 * Adapts an IManager binder interface to ManagerMirror.Backend. Each Backend method converts its
 * arguments where needed, makes exactly one IManager call and turns any RemoteException into a
 * ServiceException, so callers handle a single checked exception type. Task specs become
 * TaskParcel, action sets become ManagerParcel, and icon and color enums are sent as their
 * ordinals.
 */
package io.selrera.service.aidl.remote;

import android.os.RemoteException;

import io.selrera.core.java.services.Manager;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.manager.DeviceParcel;
import io.selrera.service.aidl.aidl.manager.ManagerParcel;
import io.selrera.service.aidl.aidl.manager.TaskParcel;
import io.selrera.service.mirrors.services.ManagerMirror;

import java.util.ArrayList;
import java.util.List;

public class ManagerAdapter implements ManagerMirror.Backend {
    /**
     * This is the adapter's only state; every method forwards to it, and nothing is cached or
     * checked locally.
     */
    private final IManager manager;

    public ManagerAdapter(IManager manager) {
        this.manager = manager;
    }

    @Override
    public List<ManagerMirror.ButtonInfo> getButtonInfos() throws ServiceException {
        try {
            List<ManagerMirror.ButtonInfo> result = new ArrayList<>();
            // Each DeviceParcel in the returned list is unwrapped with getDevice and collected, in
            // order, into a new list.
            for (DeviceParcel deviceParcel : manager.getTasks()) {
                result.add(deviceParcel.getDevice());
            }
            return result;
        } catch (RemoteException e) {
            // Callers of the Backend only have to handle ServiceException; the RemoteException is
            // handed to its constructor.
            throw new ServiceException(e);
        }
    }

    @Override
    public void addTask(ManagerMirror.TaskSpec taskSpec) throws ServiceException {
        try {
            // The spec is wrapped in a TaskParcel and sent through addDevice.
            manager.addDevice(new TaskParcel(taskSpec));
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void setTaskName(String uuid, String name) throws ServiceException {
        try {
            manager.renameDevice(uuid, name);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void setTaskActions(String uuid, ManagerMirror.ActionSets actionSets) throws ServiceException {
        try {
            // The action sets are wrapped in a ManagerParcel and sent through removeListener for
            // the given uuid.
            manager.removeListener(uuid, new ManagerParcel(actionSets));
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void setTaskIcon(String uuid, Manager.Task.Icon icon) throws ServiceException {
        try {
            // Sends the enum's ordinal, so the receiving side must use the same constant order;
            // reordering Manager.Task.Icon changes which icon a number names.
            manager.setIcon(uuid, icon.ordinal());
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void setTaskColor(String uuid, Manager.Task.Color color) throws ServiceException {
        try {
            // Same ordinal encoding as setTaskIcon, so it is tied to the order of the constants in
            // Manager.Task.Color.
            manager.setColor(uuid, color.ordinal());
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void removeTask(String uuid) throws ServiceException {
        try {
            manager.stopTask(uuid);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void unpair(String uuidDevice) throws ServiceException {
        try {
            manager.removeDevice(uuidDevice);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void renameButton(String uuid, String name) throws ServiceException {
        try {
            manager.renameTask(uuid, name);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void setButtonActions(String uuid, ManagerMirror.ActionSets actionSets) throws ServiceException {
        try {
            // Uses addListener with a ManagerParcel built from the action sets, the same wrapping
            // that setTaskActions uses.
            manager.addListener(uuid, new ManagerParcel(actionSets));
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void forgetTask(String uuid) throws ServiceException {
        try {
            manager.startTask(uuid);
        } catch (RemoteException e) {
            throw new ServiceException(e);
        }
    }
}
