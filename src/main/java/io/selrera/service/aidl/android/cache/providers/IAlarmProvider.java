package io.selrera.service.aidl.android.cache.providers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.selrera.service.aidl.android.aidl.cache.providers.AlarmProviderParceler.AlarmEntryParcel;
import io.selrera.service.aidl.android.aidl.cache.providers.AlarmProviderParceler.AlarmSettingsParcel;

import java.util.List;

/**
 * Binder contract for the alarm provider. Each method has a fixed transaction code, deleteAlarm 1
 * through updateAlarm 7. Proxy and Stub.onTransact must use the same code and the same argument
 * layout. Renumbering either side breaks any peer that still uses the old layout.
 */
public interface IAlarmProvider extends IInterface
{
    /**
     * Server side. Subclass this, implement the methods and hand the instance out as an IBinder.
     * Incoming calls reach the methods through onTransact.
     */
    public static abstract class Stub extends Binder implements IAlarmProvider
    {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Client side, used when the binder belongs to another process. Each call blocks until the
         * remote method returns and its reply has been read.
         */
        private static class Proxy implements IAlarmProvider
        {
            private IBinder mRemote;
            
            Proxy(IBinder binder)
            {
                this.mRemote = binder;
            }
            
            public IBinder asBinder()
            {
                return this.mRemote;
            }
            
            public void deleteAlarm(String str) throws RemoteException
            {
                // Both parcels come from a shared pool. The finally block recycles them even when
                // transact or readException throws.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    // The token must be written first. The receiving onTransact checks it with
                    // enforceInterface and rejects a parcel that carries a different descriptor.
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    obtain.writeString(str);
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    // Rethrows any exception the remote method reported in the reply, so a remote
                    // failure surfaces here instead of being lost.
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            public void cancelAlarm(String str) throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    obtain.writeString(str);
                    this.mRemote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            public void addAlarm(AlarmEntryParcel alarmEntryParcel) throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    // A 1 or 0 presence flag goes ahead of the parcelable so that null can cross
                    // the boundary. The server reads the flag before it decides whether to
                    // unmarshal anything.
                    if(alarmEntryParcel != null)
                    {
                        obtain.writeInt(1);
                        alarmEntryParcel.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    this.mRemote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            public AlarmEntryParcel getAlarm(String str) throws RemoteException
            {
                AlarmEntryParcel alarmEntryParcel = null;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    obtain.writeString(str);
                    this.mRemote.transact(4, obtain, obtain2, 0);
                    obtain2.readException();
                    // The server writes 0 when its getAlarm returned null, so a missing alarm
                    // comes back as null, not as an empty entry.
                    if(obtain2.readInt() != 0)
                    {
                        alarmEntryParcel = AlarmEntryParcel.CREATOR.createFromParcel(obtain2);
                    }
                    obtain2.recycle();
                    obtain.recycle();
                    return alarmEntryParcel;
                } catch(Throwable th) {
                    obtain2.recycle();
                    obtain.recycle();
                    throw th;
                }
            }
            
            public List<AlarmEntryParcel> getAlarms() throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    this.mRemote.transact(5, obtain, obtain2, 0);
                    obtain2.readException();
                    // Returns null, not an empty list, if the server passed a null list to
                    // writeTypedList.
                    return obtain2.createTypedArrayList(AlarmEntryParcel.CREATOR);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            public void setAlarmsEnabled(boolean z) throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    // Booleans travel as ints. onTransact treats any nonzero value as true.
                    obtain.writeInt((!z ? 0 : 1));
                    this.mRemote.transact(6, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
            
            public void updateAlarm(AlarmSettingsParcel alarmSettingsParcel) throws RemoteException
            {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try
                {
                    obtain.writeInterfaceToken("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    if(alarmSettingsParcel != null)
                    {
                        obtain.writeInt(1);
                        alarmSettingsParcel.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    this.mRemote.transact(7, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
        
        /**
         * Registers this object under the descriptor so that asInterface in the same process finds
         * it through queryLocalInterface.
         */
        public Stub()
        {
            attachInterface(this, "io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
        }
        
        /**
         * Returns null for a null binder. A Stub from this process is returned as itself, so calls
         * skip marshalling and arguments are passed by reference. Any other binder is wrapped in a
         * Proxy.
         */
        public static IAlarmProvider asInterface(IBinder iBinder)
        {
            if(iBinder == null)
            {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
            if(queryLocalInterface == null || !(queryLocalInterface instanceof IAlarmProvider))
            {
                return new Proxy(iBinder);
            }
            return (IAlarmProvider) queryLocalInterface;
        }
        
        /**
         * Arguments are read in exactly the order the Proxy writes them. writeNoException must
         * come before any result payload, because the Proxy calls readException before it reads
         * the result.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException
        {
            AlarmSettingsParcel alarmSettingsParcel = null;
            boolean z = false;
            AlarmEntryParcel alarmEntryParcel;
            switch(i)
            {
                case 1:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    deleteAlarm(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 2:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    cancelAlarm(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case 3:
                    alarmEntryParcel = null;
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    if(parcel.readInt() != 0)
                    {
                        alarmEntryParcel = AlarmEntryParcel.CREATOR.createFromParcel(parcel);
                    }
                    addAlarm(alarmEntryParcel);
                    parcel2.writeNoException();
                    return true;
                case 4:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    AlarmEntryParcel alarm = getAlarm(parcel.readString());
                    parcel2.writeNoException();
                    if(alarm != null)
                    {
                        parcel2.writeInt(1);
                        // Flag 1 marks the parcelable as a return value, as opposed to the 0 used
                        // when writing call arguments.
                        alarm.writeToParcel(parcel2, 1);
                    } else {
                        parcel2.writeInt(0);
                    }
                    return true;
                case 5:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    List alarms = getAlarms();
                    parcel2.writeNoException();
                    parcel2.writeTypedList(alarms);
                    return true;
                case 6:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    if(parcel.readInt() != 0)
                    {
                        z = true;
                    }
                    setAlarmsEnabled(z);
                    parcel2.writeNoException();
                    return true;
                case 7:
                    parcel.enforceInterface("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    if(parcel.readInt() != 0)
                    {
                        alarmSettingsParcel = AlarmSettingsParcel.CREATOR.createFromParcel(parcel);
                    }
                    updateAlarm(alarmSettingsParcel);
                    parcel2.writeNoException();
                    return true;
                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case 1598968902:
                    parcel2.writeString("io.selrera.service.aidl.android.cache.providers.IAlarmProvider");
                    return true;
                default:
                    // Unrecognised codes fall through to Binder, which handles its own built-in
                    // transactions and returns false for anything else.
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }
    
    void addAlarm(AlarmEntryParcel alarmEntryParcel) throws RemoteException;
    
    void cancelAlarm(String str) throws RemoteException;
    
    void deleteAlarm(String str) throws RemoteException;
    
    AlarmEntryParcel getAlarm(String str) throws RemoteException;
    
    List<AlarmEntryParcel> getAlarms() throws RemoteException;
    
    void setAlarmsEnabled(boolean z) throws RemoteException;
    
    void updateAlarm(AlarmSettingsParcel alarmSettingsParcel) throws RemoteException;
}
