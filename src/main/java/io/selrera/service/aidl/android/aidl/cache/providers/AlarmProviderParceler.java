/*
 * Carries alarm provider settings, the alarm list and a remote alarm store across a binder
 * boundary. AlarmEntryParcel flattens each alarm into a fixed sequence of values, and the reading
 * side rebuilds it as an anonymous Alarm holding those values. parcelRemote wraps a local
 * AlarmStore in an IAlarmProvider stub. unparcelRemoteProvider wraps the received binder in an
 * AlarmStore proxy whose methods call through to that stub, converting alarms to and from
 * AlarmEntryParcel on the way. Errors cross as IllegalStateException and are rethrown to proxy
 * callers as ServiceException.
 */
package io.selrera.service.aidl.android.aidl.cache.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.common.primitives.Ints;

import io.selrera.core.Schema;
import io.selrera.core.java.services.Executor;
import io.selrera.parcel.ParcelHelper;
import io.selrera.service.ServiceException;
import io.selrera.service.aidl.aidl.cache.providers.ProviderParceler;
import io.selrera.service.aidl.android.cache.providers.IAlarmProvider;
import io.selrera.service.android.cache.providers.AlarmProvider;
import io.selrera.settings.android.alarm.AlarmProviderSettings;
import io.selrera.settings.java.fields.WakeUpSoundField;

import java.util.ArrayList;
import java.util.List;

public class AlarmProviderParceler implements ProviderParceler<AlarmProviderSettings, io.selrera.service.android.cache.providers.AlarmProvider.AlarmList, io.selrera.service.android.cache.providers.AlarmProvider.AlarmStore> {
    @Override
    public void parcelSettings(Parcel dest, AlarmProviderSettings settings) {
        ParcelHelper.writeParcelable(dest, new AlarmSettingsParcel(settings), 0);
    }

    @Override
    public AlarmProviderSettings unparcelSettings(Parcel src) {
        return ParcelHelper.readParcelable(src, AlarmSettingsParcel.CREATOR).settings;
    }

    @Override
    public void parcelData(Parcel dest, AlarmProvider.AlarmList data) {
        // Each alarm is wrapped so writeTypedList can call the entry's own writeToParcel.
        List<AlarmEntryParcel> pars = new ArrayList<>();
        for (final AlarmProvider.Alarm alarm : data.getAlarms()) {
            pars.add(new AlarmEntryParcel(alarm));
        }
        // writeTypedList stores the count followed by each element, and createTypedArrayList in
        // unparcelProviderData reads them back in the same order. An empty alarm list round-trips
        // as an empty list.
        dest.writeTypedList(pars);
    }

    @Override
    public AlarmProvider.AlarmList unparcelProviderData(Parcel src) {
        final List<AlarmProvider.Alarm> alarms = new ArrayList<>();
        // Entries are rebuilt through AlarmEntryParcel.CREATOR in the order they were written.
        List<AlarmEntryParcel> pars = src.createTypedArrayList(AlarmEntryParcel.CREATOR);
        for (AlarmEntryParcel par : pars) {
            alarms.add(par.alarm);
        }

        // The list is built once here, and the AlarmList returns that same list on every call.
        return new AlarmProvider.AlarmList() {

            @Override
            public List<? extends AlarmProvider.Alarm> getAlarms() {
                return alarms;
            }
        };
    }

    @Override
    public void parcelRemote(Parcel dest, final AlarmProvider.AlarmStore store) {
        // Each stub method runs next to the local store and forwards the call. A ServiceException
        // is rethrown as IllegalStateException, which binder passes back to the caller with the
        // exception's text as its message.
        dest.writeStrongInterface(new IAlarmProvider.Stub() {
            @Override
            public void deleteAlarm(String name) throws RemoteException {
                try {
                    store.deleteAlarm(name);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void cancelAlarm(String name) throws RemoteException {
                try {
                    // The binder method named cancelAlarm forwards to activateAlarm, and the proxy
                    // below sends activateAlarm as cancelAlarm. The two names are paired and must
                    // change together.
                    store.activateAlarm(name);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void addAlarm(AlarmEntryParcel entry) throws RemoteException {
                try {
                    store.save(entry.alarm);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public AlarmEntryParcel getAlarm(String name) throws RemoteException {
                try {
                    // The alarm returned by the store is wrapped so the binder can write its
                    // fields back to the caller.
                    return new AlarmEntryParcel(store.getAlarm(name));
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public List<AlarmEntryParcel> getAlarms() throws RemoteException {
                try {
                    // Every alarm gets its own AlarmEntryParcel so the result can travel as a
                    // typed list.
                    List<AlarmEntryParcel> parcels = new ArrayList<>();
                    for (AlarmProvider.Alarm alarm : store.getAlarms()) {
                        parcels.add(new AlarmEntryParcel(alarm));
                    }
                    return parcels;
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws RemoteException {
                try {
                    store.setDisabled(disabled);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            @Override
            public void updateAlarm(AlarmSettingsParcel settings) throws RemoteException {
                try {
                    // updateAlarm delivers new settings to the store's bind method.
                    store.bind(settings.settings);
                } catch (ServiceException e) {
                    throw new IllegalStateException(e.toString());
                }
            }
        });
    }

    @Override
    public AlarmProvider.AlarmStore unparcelRemoteProvider(Parcel src) {
        // asInterface gives a proxy for a binder from another process, or the stub itself if it
        // lives in this process.
        final IAlarmProvider remote = IAlarmProvider.Stub.asInterface(src.readStrongBinder());
        return new AlarmProvider.AlarmStore() {
            @Override
            public void bind(Schema schema) throws ServiceException {
                // A Schema that is not AlarmProviderSettings fails with ClassCastException before
                // any remote call is made.
                setSettings((AlarmProviderSettings) schema);
            }

            @Override
            public void deleteAlarm(String name) throws ServiceException {
                try {
                    remote.deleteAlarm(name);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void save(AlarmProvider.Alarm alarm) throws ServiceException {
                try {
                    // The alarm is flattened into AlarmEntryParcel, so the other side receives a
                    // rebuilt copy, not this object.
                    remote.addAlarm(new AlarmEntryParcel(alarm));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void activateAlarm(String name) throws ServiceException {
                try {
                    remote.cancelAlarm(name);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public AlarmProvider.Alarm getAlarm(String name) throws ServiceException {
                try {
                    // The result arrives as a parcel, and only its rebuilt alarm is returned.
                    return remote.getAlarm(name).alarm;
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public List<AlarmProvider.Alarm> getAlarms() throws ServiceException {
                try {
                    // The parcels are unwrapped into a new list so callers get plain Alarm
                    // objects.
                    List<AlarmEntryParcel> parcels = remote.getAlarms();
                    List<AlarmProvider.Alarm> alarms = new ArrayList<>();
                    for (AlarmEntryParcel parcel : parcels) {
                        alarms.add(parcel.alarm);
                    }
                    return alarms;
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            @Override
            public void setDisabled(boolean disabled) throws ServiceException {
                try {
                    remote.setDisabled(disabled);
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }

            // bind reaches the remote updateAlarm only through this method.
            public void setSettings(AlarmProviderSettings settings) throws ServiceException {
                try {
                    remote.updateAlarm(new AlarmSettingsParcel(settings));
                } catch (RemoteException | IllegalStateException e) {
                    throw new ServiceException(e);
                }
            }
        };
    }

    @Override
    public Executor.Provider.ProviderType getType() {
        // Reports the ALARM type from the actions package AlarmProvider, which is a different
        // class from the service AlarmProvider used for the alarm types in this file.
        return io.selrera.actions.android.providers.AlarmProvider.Type.ALARM;
    }

    /**
     * Wraps one alarm for the binder. Parcel stores values without names, so writeToParcel and the
     * protected constructor must handle the same fields in the same order.
     */
    public static class AlarmEntryParcel implements Parcelable {
        public final AlarmProvider.Alarm alarm;

        public AlarmEntryParcel(AlarmProvider.Alarm alarm) {
            this.alarm = alarm;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(alarm.getSound());
            dest.writeString(alarm.getName());

            dest.writeInt(alarm.getHour());
            dest.writeInt(alarm.getMinute());

            // Days are sent as enum ordinals: two days with ordinals 1 and 4 go out as the array
            // {1, 4}. Both sides therefore need the same DAY constant order.
            int[] days = new int[alarm.getDays().size()];
            int i = 0;
            for (AlarmProvider.DAY day : alarm.getDays()) {
                days[i++] = day.ordinal();
            }
            dest.writeIntArray(days);

            // Booleans are written as one byte, 1 for true and 0 for false, and the reader treats
            // only 1 as true.
            dest.writeByte((byte) (alarm.isActivated() ? 1 : 0));
            dest.writeFloat(alarm.getVolume());
            dest.writeLong(alarm.getTriggerTime());
            dest.writeLong(alarm.getSnoozeUntil());
            dest.writeInt(alarm.getRepeatCount());
            dest.writeInt(alarm.getRingDuration());
            // The music mode travels as its ordinal and is turned back into a constant by index
            // when read.
            dest.writeInt(alarm.getMusicMode().ordinal());
            dest.writeString(alarm.getTrackName());
            dest.writeByte((byte) (alarm.isRepeating() ? 1 : 0));
            dest.writeByte((byte) (alarm.isSilent() ? 1 : 0));
            // Ints.toArray turns the offset list into an int array, and a null element in the list
            // makes it throw NullPointerException.
            dest.writeIntArray(Ints.toArray(alarm.getOffsets()));
            dest.writeByte((byte) (alarm.isSmart() ? 1 : 0));
            dest.writeByte((byte) (alarm.isNotify() ? 1 : 0));
        }

        protected AlarmEntryParcel(Parcel in) {
            final String sound = in.readString();
            final String name = in.readString();
            final int hour = in.readInt();
            final int minute = in.readInt();

            // createIntArray reads the length-prefixed array that writeIntArray produced.
            int[] daysOrdinal = in.createIntArray();
            final List<AlarmProvider.DAY> days = new ArrayList<>();
            for (Integer o : daysOrdinal) {
                // An ordinal outside the range of DAY.values() throws
                // ArrayIndexOutOfBoundsException here.
                days.add(AlarmProvider.DAY.values()[o]);
            }

            final boolean activated = in.readByte() == 1;
            final float volume = in.readFloat();
            final long triggerTime = in.readLong();
            final long snoozeUntil = in.readLong();
            final int repeatCount = in.readInt();
            final int ringDuration = in.readInt();
            // This uses the same index lookup as the days, so the ordinal read must lie within
            // MUSIC_MODE.values().
            final WakeUpSoundField.MUSIC_MODE musicMode = WakeUpSoundField.MUSIC_MODE.values()[in.readInt()];
            final String trackName = in.readString();
            final boolean repeating = in.readByte() == 1;
            final boolean silent = in.readByte() == 1;
            int offsetArray[] = in.createIntArray();
            // The offsets are copied into a presized list in their original order, so the array
            // {5, 10} becomes the list [5, 10].
            final List<Integer> offsets = new ArrayList<>(offsetArray.length);
            for (int i=0; i < offsetArray.length; i++) {
                offsets.add(offsetArray[i]);
            }

            final boolean smart = in.readByte() == 1;
            final boolean notify = in.readByte() == 1;

            // The anonymous Alarm captures the values read above and returns them unchanged, so it
            // is a snapshot of the sender's alarm at the time it was written.
            this.alarm = new AlarmProvider.Alarm() {

                @Override
                public String getSound() {
                    return sound;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public int getHour() {
                    return hour;
                }

                @Override
                public int getMinute() {
                    return minute;
                }

                @Override
                public List<AlarmProvider.DAY> getDays() {
                    return days;
                }

                @Override
                public boolean isActivated() {
                    return activated;
                }

                @Override
                public float getVolume() {
                    return volume;
                }

                @Override
                public long getTriggerTime() {
                    return triggerTime;
                }

                @Override
                public long getSnoozeUntil() {
                    return snoozeUntil;
                }

                @Override
                public int getRepeatCount() {
                    return repeatCount;
                }

                @Override
                public int getRingDuration() {
                    return ringDuration;
                }

                @Override
                public WakeUpSoundField.MUSIC_MODE getMusicMode() {
                    return musicMode;
                }

                @Override
                public String getTrackName() {
                    return trackName;
                }

                @Override
                public boolean isRepeating() {
                    return repeating;
                }

                @Override
                public boolean isSilent() {
                    return silent;
                }

                @Override
                public List<Integer> getOffsets() {
                    return offsets;
                }

                @Override
                public boolean isSmart() {
                    return smart;
                }

                @Override
                public boolean isNotify() {
                    return notify;
                }
            };
        }

        /**
         * createTypedArrayList in unparcelProviderData uses this CREATOR to rebuild each entry.
         */
        public static final Creator<AlarmEntryParcel> CREATOR =
            new Creator<AlarmEntryParcel>() {
                @Override
                public AlarmEntryParcel createFromParcel(Parcel in) {
                    return new AlarmEntryParcel(in);
                }

                @Override
                public AlarmEntryParcel[] newArray(int size) {
                    return new AlarmEntryParcel[size];
                }
            };
    }

    /**
     * Wraps AlarmProviderSettings for parcelSettings and for the updateAlarm binder call.
     */
    public static class AlarmSettingsParcel implements Parcelable {
        public final AlarmProviderSettings settings;

        public AlarmSettingsParcel(AlarmProviderSettings settings) {
            this.settings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        // The settings hold no fields, so nothing is written.
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        protected AlarmSettingsParcel(Parcel in) {
            // Reading consumes no bytes, so the receiver always gets a new default
            // AlarmProviderSettings, never the sender's instance.
            this.settings = new AlarmProviderSettings();
        }

        public static final Creator<AlarmSettingsParcel> CREATOR =
            new Creator<AlarmSettingsParcel>() {
                @Override
                public AlarmSettingsParcel createFromParcel(Parcel in) {
                    return new AlarmSettingsParcel(in);
                }

                @Override
                public AlarmSettingsParcel[] newArray(int size) {
                    return new AlarmSettingsParcel[size];
                }
            };
    }
}
