/*
 * Client-side proxy for a remote task store. Each method writes its arguments into a fresh Parcel
 * and sends them through the wrapped binder under its own command number; only getTasks reads a
 * reply, decoded as a list of ManagerParcel. Tasks are addressed by uuid strings, structured
 * values go as typed parcels and the two enum settings go as their ordinals. The command numbers
 * used are 2, 7, 8, 9, 11, 14, 15, 16, 17, 20 and 21, one per method, so the receiving side must
 * map those same numbers.
 */
package io.selrera.service.jidl.jidl.remote;

import io.selrera.core.java.services.Manager;
import io.selrera.rpc.Parcel;
import io.selrera.rpc.RemoteException;
import io.selrera.rpc.jidl.Binder;
import io.selrera.rpc.jidl.IBinder;
import io.selrera.rpc.jidl.IInterface;

import java.util.List;

public interface TaskManager extends IInterface {
    abstract class Stub extends Binder implements TaskManager {
        public static TaskManager asInterface(IBinder binder) {
            return new Proxy(binder);
        }

        private static class Proxy implements TaskManager {
            private IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public List<io.selrera.service.jidl.jidl.parcels.mirrors.manager.ManagerParcel> getTasks() throws RemoteException {
                Parcel data = new Parcel();
                Parcel reply = remote.invoke(2, data, 0);
                // The reply is decoded as a typed list through ManagerParcel.CREATOR.
                return reply.createTypedArrayList(io.selrera.service.jidl.jidl.parcels.mirrors.manager.ManagerParcel.CREATOR);
            }

            @Override
            public void rename(String uuid, String name) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(uuid);
                data.writeString(name);
                remote.invoke(14, data, 0);
            }

            @Override
            public void addTask(String taskJson, io.selrera.service.jidl.jidl.parcels.mirrors.manager.ManagerListsParcel type) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(taskJson);
                // The task JSON string goes first, then the ManagerListsParcel as a typed object,
                // as command 15.
                data.writeTypedObject(type);
                remote.invoke(15, data, 0);
            }

            @Override
            public void delete(String uuid) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(uuid);
                remote.invoke(9, data, 0);
            }

            @Override
            public void saveTasks(io.selrera.service.jidl.jidl.parcels.mirrors.manager.TaskParcel set) throws RemoteException {
                Parcel data = new Parcel();
                // The whole TaskParcel goes as one typed object under command 7, and nothing is
                // read back.
                data.writeTypedObject(set);
                remote.invoke(7, data, 0);
            }

            @Override
            public void move(String uuid, String pageUuid) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(uuid);
                data.writeString(pageUuid);
                // Sends the task uuid, then the target page uuid, as command 16.
                remote.invoke(16, data, 0);
            }

            @Override
            public void updateTask(String uuid, io.selrera.service.jidl.jidl.parcels.mirrors.manager.ManagerListsParcel type) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(uuid);
                // Same layout as addTask, with a uuid in place of the JSON string, but under
                // command 17.
                data.writeTypedObject(type);
                remote.invoke(17, data, 0);
            }

            @Override
            public void setIcon(String uuid, Manager.Task.Icon icon) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(uuid);
                // Only the ordinal is sent, so reordering or inserting constants in
                // Manager.Task.Icon changes which value the receiver sees; for example, ordinal 2
                // means whichever constant is third at the time. A null icon throws
                // NullPointerException here before anything is sent.
                data.writeInt(icon.ordinal());
                remote.invoke(20, data, 0);
            }

            @Override
            public void setColor(String uuid, Manager.Task.Color color) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(uuid);
                // Color follows the same ordinal rule as setIcon and is sent as command 21.
                data.writeInt(color.ordinal());
                remote.invoke(21, data, 0);
            }

            @Override
            public void archive(String uuid) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(uuid);
                remote.invoke(8, data, 0);
            }

            @Override
            public void clear(String uuid) throws RemoteException {
                Parcel data = new Parcel();
                data.writeString(uuid);
                // clear and archive both send only a uuid and differ only in command number, 11
                // versus 8.
                remote.invoke(11, data, 0);
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }

    List<io.selrera.service.jidl.jidl.parcels.mirrors.manager.ManagerParcel> getTasks() throws RemoteException;

    void rename(String uuid, String name) throws RemoteException;

    void addTask(String taskId, io.selrera.service.jidl.jidl.parcels.mirrors.manager.ManagerListsParcel type) throws RemoteException;

    void delete(String uuid) throws RemoteException;

    void saveTasks(io.selrera.service.jidl.jidl.parcels.mirrors.manager.TaskParcel set) throws RemoteException;

    void move(String taskId, String pageId) throws RemoteException;

    void updateTask(String taskId, io.selrera.service.jidl.jidl.parcels.mirrors.manager.ManagerListsParcel type) throws RemoteException;

    void setIcon(String uuid, Manager.Task.Icon icon) throws RemoteException;

    void setColor(String uuid, Manager.Task.Color color) throws RemoteException;

    void archive(String uuid) throws RemoteException;

    void clear(String uuid) throws RemoteException;
}
