/*
 * Defines the binder contract for an alarm store: add, update, look up, list, cancel and delete
 * alarm entries, and switch the provider off or on. Callers get an IAlarmProvider from
 * Stub.asInterface, which returns the local Stub when the binder lives in the same process and
 * otherwise wraps the binder in Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel, sends them under a fixed code and blocks for the reply. Stub.onTransact
 * on the receiving side checks the token, reads the arguments in the same order and calls the
 * matching method on the concrete subclass. The codes follow Proxy order: deleteAlarm 1,
 * cancelAlarm 2, addAlarm 3, getAlarm 4, getAlarms 5, setDisabled 6, updateAlarm 7.
 */
package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.android.aidl.cache.providers.AlarmProviderParceler.AlarmEntryParcel;
import io.selrera.service.aidl.android.aidl.cache.providers.AlarmProviderParceler.AlarmSettingsParcel;

import java.util.List;

public interface IAlarmProvider extends IInterface
{
    /**
     * This is the receiving end: a subclass supplies the seven methods, and onTransact feeds
     * incoming calls into them.
     */
    public static abstract class Stub extends Binder implements IAlarmProvider
    {
        /**
         * Returns the stub itself, so passing a local stub to writeStrongBinder sends this
         * object's own binder.
         */
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Client side used when the binder belongs to another process; every call here uses flag
         * 0, so the caller waits for the remote method to return.
         */
        private static class Proxy implements IAlarmProvider
        {
            /**
             * Binder of the remote stub; all transactions go through it, and asBinder exposes it
             * unchanged.
             */
            private IBinder mRemote;
            
            Proxy(IBinder binder)
            {
                this.mRemote = binder;
            }
            
            public IBinder asBinder()
            {
                return this.mRemote;
            }
            
            public void deleteAlarm(String name) throws RemoteException
            {
                // Both parcels come from the system pool and must go back through recycle; the
                // finally block does that even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    // The receiver's enforceInterface checks this token before anything else, so
                    // it must precede the arguments.
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    _data.writeString(name);
                    // onTransact maps code 1 to deleteAlarm; flag 0 makes the call wait for a
                    // reply.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows in this process an exception that the remote deleteAlarm reported
                    // through the reply; on success it only consumes the no-exception header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public void cancelAlarm(String name) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    _data.writeString(name);
                    // onTransact maps code 2 to cancelAlarm.
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public void addAlarm(AlarmEntryParcel alarmEntryParcel) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    // A leading int marks presence: 1 followed by the entry's fields, or 0 alone
                    // for null, which the receiver turns back into a null argument.
                    if(alarmEntryParcel != null)
                    {
                        _data.writeInt(1);
                        alarmEntryParcel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // onTransact maps code 3 to addAlarm.
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public AlarmEntryParcel getAlarm(String name) throws RemoteException
            {
                // Stays null unless the reply carries an entry.
                AlarmEntryParcel alarmEntryParcel = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    _data.writeString(name);
                    // onTransact maps code 4 to getAlarm.
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    // After the exception header the receiver writes either 1 plus the entry or
                    // just 0, so a 0 here makes the method return null.
                    if(_reply.readInt() != 0)
                    {
                        alarmEntryParcel = AlarmEntryParcel.CREATOR.createFromParcel(_reply);
                    }
                    _reply.recycle();
                    _data.recycle();
                    return alarmEntryParcel;
                } catch(Throwable th) {
                    _reply.recycle();
                    _data.recycle();
                    throw th;
                }
            }
            
            public List<AlarmEntryParcel> getAlarms() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    // The receiver writes the list with writeTypedList. A null list goes out as
                    // length -1, which createTypedArrayList turns back into null, and an empty
                    // list comes back as a new empty ArrayList.
                    return _reply.createTypedArrayList(AlarmEntryParcel.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public void setDisabled(boolean disabled) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    // The boolean travels as an int, 1 for true and 0 for false; the receiver
                    // treats any nonzero value as true.
                    _data.writeInt((!disabled ? 0 : 1));
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            public void updateAlarm(AlarmSettingsParcel alarmSettingsParcel) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    // Uses the same presence marker as addAlarm: 1 plus the settings, or 0 for
                    // null.
                    if(alarmSettingsParcel != null)
                    {
                        _data.writeInt(1);
                        alarmSettingsParcel.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // onTransact maps code 7 to updateAlarm.
                    this.mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        
        public Stub()
        {
            // Registers this object under the descriptor, so queryLocalInterface on it returns the
            // stub and asInterface skips the proxy for in-process callers.
            attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
        }
        
        /**
         * Returns null for a null binder, the stub itself when queryLocalInterface finds an
         * IAlarmProvider, and otherwise a new Proxy over the binder.
         */
        public static IAlarmProvider asInterface(IBinder iBinder)
        {
            if(iBinder == null)
            {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
            if(iin == null || !(iin instanceof IAlarmProvider))
            {
                return new Proxy(iBinder);
            }
            return (IAlarmProvider) iin;
        }
        
        /**
         * Runs on a binder thread of the receiving process. Each handled case checks the token,
         * reads the arguments in exactly the order Proxy wrote them, calls the subclass method and
         * writes the no-exception header before any result. Returning true marks the code as
         * handled. An exception thrown by the subclass method leaves this method before
         * writeNoException is reached.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            AlarmSettingsParcel alarmSettingsParcel = null;
            boolean disabled = false;
            AlarmEntryParcel alarmEntryParcel;
            switch(code)
            {
                case 1:
                    // enforceInterface throws SecurityException when the token in the parcel
                    // differs from this descriptor.
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    deleteAlarm(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    cancelAlarm(data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    alarmEntryParcel = null;
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    // Reads the presence flag that Proxy.addAlarm wrote; 0 passes null to
                    // addAlarm.
                    if(data.readInt() != 0)
                    {
                        alarmEntryParcel = AlarmEntryParcel.CREATOR.createFromParcel(data);
                    }
                    addAlarm(alarmEntryParcel);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    AlarmEntryParcel alarm = getAlarm(data.readString());
                    // The header must come before the payload because Proxy calls readException
                    // before it reads the presence flag.
                    reply.writeNoException();
                    if(alarm != null)
                    {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
                        // entry as a return value.
                        alarm.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 5:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    // The raw List goes straight to writeTypedList, which writes each element with
                    // its own writeToParcel.
                    List alarms = getAlarms();
                    reply.writeNoException();
                    reply.writeTypedList(alarms);
                    return true;
                case 6:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    // Any nonzero int means disabled; 0 leaves the default of false.
                    if(data.readInt() != 0)
                    {
                        disabled = true;
                    }
                    setDisabled(disabled);
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    if(data.readInt() != 0)
                    {
                        alarmSettingsParcel = AlarmSettingsParcel.CREATOR.createFromParcel(data);
                    }
                    updateAlarm(alarmSettingsParcel);
                    reply.writeNoException();
                    return true;
                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case INTERFACE_TRANSACTION:
                    reply.writeString("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which handles the platform's own
                    // codes and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
    
    /**
     * addAlarm and updateAlarm may receive null, because the presence flag lets a null argument
     * cross the binder.
     */
    void addAlarm(AlarmEntryParcel alarmEntryParcel) throws RemoteException;
    
    void cancelAlarm(String name) throws RemoteException;
    
    void deleteAlarm(String name) throws RemoteException;
    
    AlarmEntryParcel getAlarm(String name) throws RemoteException;
    
    List<AlarmEntryParcel> getAlarms() throws RemoteException;
    
    void setDisabled(boolean disabled) throws RemoteException;
    
    void updateAlarm(AlarmSettingsParcel alarmSettingsParcel) throws RemoteException;
}
